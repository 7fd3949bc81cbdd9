/*
 * Stands in for the Azure AD sign-in service that ldap/AzureAuthentication reaches through adal4j:
 * an HTTPS server on 127.0.0.1 (a self-signed certificate made with the JDK's keytool) answering the
 * user realm discovery (a managed account) and the token endpoint's password grant for the users it
 * is given. A wrong password answers AADSTS50126, an unknown user AADSTS50034.
 */
package com.garlevel.omni.jts.ldap.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AzureADStandIn
{
	public final HttpsServer server;
	/** Trusts the server's certificate; hand its socket factory to the HTTPS client. */
	public final SSLContext sslContext;

	public AzureADStandIn(Map<String, String> users) throws Exception
	{
		File store = File.createTempFile("azuread", ".p12");
		store.delete();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-dname", "CN=127.0.0.1",
				"-ext", "SAN=IP:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0)
			throw new IllegalStateException("keytool failed");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store))
		{
			ks.load(in, "standin".toCharArray());
		}
		store.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "standin".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		// The realm answer is always Managed whatever the user, unlike Azure AD, which answers
		// Federated for users of a federated domain.
		server.createContext("/common/userrealm/", ex -> answer(ex, 200,
				"{\"ver\":\"1.0\",\"account_type\":\"Managed\"}"));
		// The password grant here checks only the user and password, not client_id, and a success
		// gives "token-" plus the user name as access_token, not a signed JWT as Azure AD issues,
		// and no refresh or ID token.
		server.createContext("/", ex -> {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			String user = form.get("username");
			if (!ex.getRequestURI().getPath().endsWith("/oauth2/token") || !"password".equals(form.get("grant_type")))
				answer(ex, 404, "{}");
			else if (!users.containsKey(user))
				answer(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"AADSTS50034: To sign into this application the account must be added to the directory.\"}");
			else if (!users.get(user).equals(form.get("password")))
				answer(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"AADSTS50126: Invalid username or password.\"}");
			else
				answer(ex, 200, "{\"token_type\":\"Bearer\",\"expires_in\":\"3600\",\"resource\":\"" + form.get("resource")
						+ "\",\"access_token\":\"token-" + user + "\"}");
		});
		server.start();
	}

	/** The authority to give AuthenticationContext, e.g. https://127.0.0.1:port/tenant/ */
	public String authority(String tenant)
	{
		return "https://127.0.0.1:" + server.getAddress().getPort() + "/" + tenant + "/";
	}

	private static void answer(HttpExchange ex, int status, String json) throws java.io.IOException
	{
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}
}
