/*
 * Starts the whole server through main on a daemon thread and talks to it over plain sockets on
 * the server and admin ports read from the home's Server.xml. start waits until the admin port
 * accepts a connection, then each test sends one XML request per socket, closes its output side to
 * mark the end, and reads the reply until the server closes the connection. The tests cover
 * transactions on the server port, admin options on the admin port, unknown names on both, and
 * what the request log keeps out.
 */
package com.garlevel.omni.jts.srvr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlevel.omni.jts.cmgr.XMLParser;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server as its users reach it: main listening on the ports of the home's Server.xml. */
class DatabaseTransactionServerTest
{
	static int srvrPort;
	static int adminPort;

	@BeforeAll
	static void start() throws Exception
	{
		XMLParser serverXml = new XMLParser(Files.readString(Path.of("ngdbini", "Server.xml")));
		srvrPort = Integer.parseInt(serverXml.getValueOf("ServerPort").trim());
		adminPort = Integer.parseInt(serverXml.getValueOf("AdminPort").trim());
		// main runs on its own thread because it keeps listening; as a daemon thread it does not
		// keep the JVM alive after the tests.
		Thread server = new Thread(() -> {
			try
			{
				DatabaseTransactionServer.main(new String[0]);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		server.setDaemon(true);
		server.start();
		// Probes every 100 ms up to 100 times, about ten seconds; if the port never opens, start
		// just returns and the tests fail on their first send.
		for (int i = 0; i < 100; i++)
		{
			try (Socket probe = new Socket("localhost", adminPort))
			{
				return;
			}
			catch (Exception e)
			{
				Thread.sleep(100);
			}
		}
	}

	static String send(int port, String xml) throws Exception
	{
		try (Socket socket = new Socket("localhost", port))
		{
			socket.getOutputStream().write(xml.getBytes(StandardCharsets.UTF_8));
			// Closing the output side marks the end of the request; readAllBytes then waits until
			// the server closes the connection.
			socket.shutdownOutput();
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void transactionsOnServerPort() throws Exception
	{
		String reply = send(srvrPort, "<NGOGetServerDateTime_Input><Option>NGOGetServerDateTime</Option></NGOGetServerDateTime_Input>");
		assertEquals("0", new XMLParser(reply).getValueOf("Status"));
		assertTrue(new XMLParser(reply).getValueOf("ServerDateTime").matches("\\d{4}-\\d\\d-\\d\\d \\d{1,2}:\\d\\d:\\d\\d"));
		reply = send(srvrPort, "<NGOGetListOfCabinets_Input><Option>NGOGetListOfCabinets</Option></NGOGetListOfCabinets_Input>");
		assertEquals("UTF-8", new XMLParser(reply).getValueOf("Encoding"));
		File file = Files.createTempFile("jts", ".tmp").toFile();
		// NGODeleteFile removes the temporary file named by its absolute path.
		reply = send(srvrPort, "<NGODeleteFile_Input><Option>NGODeleteFile</Option><AbsoluteFileName>" + file + "</AbsoluteFileName></NGODeleteFile_Input>");
		assertEquals("0", new XMLParser(reply).getValueOf("Status"));
		assertFalse(file.exists());
	}

	@Test
	void adminOnAdminPort() throws Exception
	{
		String reply = send(adminPort, "<getJVMDetails_Input><AdminOption>getJVMDetails</AdminOption></getJVMDetails_Input>");
		assertEquals("0", new XMLParser(reply).getValueOf("Status"));
		assertTrue(Long.parseLong(new XMLParser(reply).getValueOf("MaxHeapSize")) > 0);
		reply = send(adminPort, "<TestClientSocket_Input><AdminOption>TestClientSocket</AdminOption></TestClientSocket_Input>");
		assertEquals("0", new XMLParser(reply).getValueOf("Status"));
	}

	@Test
	void unknownNamesAnswerTxnNotFound() throws Exception
	{
		// An unknown transaction on either port answers -1010.
		assertEquals("-1010", new XMLParser(send(srvrPort, "<X_Input><Option>NoSuchTxn</Option></X_Input>")).getValueOf("MainCode"));
		assertEquals("-1010", new XMLParser(send(adminPort, "<X_Input><AdminOption>NoSuchService</AdminOption></X_Input>")).getValueOf("MainCode"));
	}

	@Test
	void requestsAreLoggedWithoutPasswords() throws Exception
	{
		// The password tag's value is kept out of xml.log while the rest of the request is logged,
		// and transaction.log records the success.
		send(srvrPort, "<NGOGetServerDateTime_Input><Option>NGOGetServerDateTime</Option><UserPassword>hush123</UserPassword></NGOGetServerDateTime_Input>");
		String xmlLog = Files.readString(Path.of("Omnidocs_Logs", "xml.log"));
		assertTrue(xmlLog.contains("<Option>NGOGetServerDateTime</Option>"));
		assertFalse(xmlLog.contains("hush123"));
		assertTrue(Files.readString(Path.of("Omnidocs_Logs", "transaction.log")).contains("NGOGetServerDateTime Success"));
		// A password tag left open is cut from the log with all that follows it
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> send(srvrPort, "<NGOGetServerDateTime_Input><Option>NGOGetServerDateTime</Option><UserName>open456</UserName><Password>hush456</NGOGetServerDateTime_Input>"));
		xmlLog = Files.readString(Path.of("Omnidocs_Logs", "xml.log"));
		assertTrue(xmlLog.contains("<UserName>open456</UserName>"));
		assertFalse(xmlLog.contains("hush456"));
	}
}
