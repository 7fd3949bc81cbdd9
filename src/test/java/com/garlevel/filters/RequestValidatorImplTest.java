/*
 * Checks RequestValidatorImpl through the example filter for module "example": JSON bodies are
 * posted to the Search request key and each test reads the status code. In mode "C" a body that
 * fits the schema gets 200, and one that breaks it gets 541 and ends its session. In mode "D" the
 * body is recorded instead of checked. A .jsp URL bypasses validation. Each test starts its own
 * server, and stop() shuts it down after the test.
 */
package com.garlevel.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** RequestValidatorImpl under the example filter, with the home's seconfig/example/Search.schema. */
class RequestValidatorImplTest
{
	static final String SEARCH = "app/ControllerServlet?requestCall=example.Search";

	/**
	 * Each test must assign this before anything can fail, since stop() calls it unconditionally.
	 */
	Server server;

	@AfterEach
	void stop() throws Exception
	{
		server.stop();
	}

	HttpURLConnection post(String url, String json, String cookie) throws Exception
	{
		// The relative url is resolved against the server's root URI, so the request goes to the
		// ephemeral loopback port.
		HttpURLConnection connection = (HttpURLConnection) server.getURI().resolve(url).toURL().openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		if (cookie != null)
			connection.setRequestProperty("Cookie", cookie);
		connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		// Reading the response code sends the request and waits for the reply, so callers can read
		// headers from the returned connection.
		connection.getResponseCode();
		return connection;
	}

	@Test
	void fittingBodyPasses() throws Exception
	{
		server = RequestValidatorExample.start("example", "C");
		assertEquals(200, post(SEARCH, "{\"name\":\"report\"}", null).getResponseCode());
	}

	@Test
	void breakingBodyIsRefusedAndEndsTheSession() throws Exception
	{
		server = RequestValidatorExample.start("example", "C");
		// Only the name=value part before the first ';' is kept, so it can be sent back as a
		// Cookie header.
		String cookie = post(SEARCH, "{\"name\":\"report\"}", null).getHeaderField("Set-Cookie").split(";")[0];
		assertEquals(541, post(SEARCH, "{\"name\":1}", cookie).getResponseCode());
		// the session is gone: the next request under its cookie is given a new one
		assertNotNull(post(SEARCH, "{\"name\":\"report\"}", cookie).getHeaderField("Set-Cookie"));
	}

	@Test
	void modeDWritesTheSample() throws Exception
	{
		Path sample = Path.of("seconfig", "example", "Search.json");
		// Deleting first ensures the assertion reads what this request wrote.
		Files.deleteIfExists(sample);
		server = RequestValidatorExample.start("example", "D");
		// In mode D a body that would get 541 in mode C passes and is written as Search.json.
		assertEquals(200, post(SEARCH, "{\"name\":1}", null).getResponseCode());
		assertEquals("{\"name\":1}", Files.readString(sample));
	}

	@Test
	void jspUrlIsSkipped() throws Exception
	{
		server = RequestValidatorExample.start("example", "C");
		// A body refused under mode C passes here because the URL ends in .jsp.
		assertEquals(200, post("app/page.jsp", "{\"name\":1}", null).getResponseCode());
	}
}
