/*
 * Stands in for the AWS KMS service on loopback. It answers, in the AWS JSON 1.1 protocol, the
 * calls KeyManagementServiceAmzonImpl makes through the AWS SDK (TrentService.CreateKey,
 * GenerateDataKey, Encrypt, Decrypt, DisableKey). Master keys are AES-256 keys kept in memory; a
 * ciphertext blob is the key id, a nonce and the AES/GCM ciphertext. Any credentials and any
 * signature are accepted.
 */
package com.garlevel.omni.jts.kms.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

public class KeyServiceStandIn
{
	private final Map<String, SecretKey> keys = new ConcurrentHashMap<String, SecretKey>();
	private final Map<String, Boolean> enabled = new ConcurrentHashMap<String, Boolean>();
	private final SecureRandom random = new SecureRandom();

	/** Starts the key service on a free loopback port and returns its URL. */
	public static String start() throws IOException
	{
		KeyServiceStandIn service = new KeyServiceStandIn();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", service::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException
	{
		System.out.println(start());
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		int status = 200;
		JSONObject reply;
		try
		{
			String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target"));
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			reply = answer(target.substring(target.indexOf('.') + 1), request);
		}
		catch (KmsError e)
		{
			status = 400;
			reply = new JSONObject().put("__type", e.type).put("message", e.getMessage());
		}
		catch (Exception e)
		{
			status = 500;
			reply = new JSONObject().put("__type", "KMSInternalException").put("message", String.valueOf(e));
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private JSONObject answer(String action, JSONObject request) throws Exception
	{
		switch (action)
		{
		case "CreateKey":
		{
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(256);
			String keyId = UUID.randomUUID().toString();
			keys.put(keyId, generator.generateKey());
			enabled.put(keyId, Boolean.TRUE);
			// The ARN always carries the same region and account, whatever endpoint and
			// credentials the client used, unlike AWS KMS, whose ARN names the real ones.
			JSONObject metadata = new JSONObject().put("KeyId", keyId).put("Arn", "arn:aws:kms:us-east-1:000000000000:key/" + keyId)
					.put("Description", request.optString("Description")).put("Enabled", true).put("KeyState", "Enabled")
					.put("KeyUsage", "ENCRYPT_DECRYPT").put("KeySpec", "SYMMETRIC_DEFAULT");
			return new JSONObject().put("KeyMetadata", metadata);
		}
		case "GenerateDataKey":
		{
			String keyId = request.optString("KeyId");
			// When both NumberOfBytes and KeySpec are given, this stub uses NumberOfBytes, unlike
			// AWS KMS, which rejects such a request with a ValidationException.
			int size = request.has("NumberOfBytes") ? request.getInt("NumberOfBytes") : "AES_256".equals(request.optString("KeySpec")) ? 32 : "AES_128".equals(request.optString("KeySpec")) ? 16 : -1;
			if (size <= 0)
				throw new KmsError("ValidationException", "KeySpec or NumberOfBytes is required");
			byte[] plaintext = new byte[size];
			random.nextBytes(plaintext);
			return new JSONObject().put("KeyId", keyId).put("Plaintext", encode(plaintext)).put("CiphertextBlob", encode(encrypt(keyId, plaintext)));
		}
		case "Encrypt":
		{
			String keyId = request.optString("KeyId");
			// No size limit applies to the plaintext here, unlike AWS KMS, which rejects more than
			// 4096 bytes.
			byte[] blob = encrypt(keyId, Base64.getDecoder().decode(request.getString("Plaintext")));
			return new JSONObject().put("KeyId", keyId).put("CiphertextBlob", encode(blob)).put("EncryptionAlgorithm", "SYMMETRIC_DEFAULT");
		}
		case "Decrypt":
		{
			ByteBuffer blob = ByteBuffer.wrap(Base64.getDecoder().decode(request.getString("CiphertextBlob")));
			byte[] id = new byte[blob.get() & 0xff];
			blob.get(id);
			String keyId = new String(id, StandardCharsets.UTF_8);
			byte[] nonce = new byte[12];
			blob.get(nonce);
			byte[] ciphertext = new byte[blob.remaining()];
			blob.get(ciphertext);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key(keyId), new GCMParameterSpec(128, nonce));
			byte[] plaintext;
			try
			{
				plaintext = cipher.doFinal(ciphertext);
			}
			catch (GeneralSecurityException e)
			{
				throw new KmsError("InvalidCiphertextException", "The ciphertext does not match its key");
			}
			return new JSONObject().put("KeyId", keyId).put("Plaintext", encode(plaintext)).put("EncryptionAlgorithm", "SYMMETRIC_DEFAULT");
		}
		case "DisableKey":
		{
			String keyId = request.optString("KeyId");
			key(keyId);
			enabled.put(keyId, Boolean.FALSE);
			return new JSONObject();
		}
		default:
			throw new KmsError("UnsupportedOperationException", "Not answered here: " + action);
		}
	}

	/** The blob is the key id's length and bytes, a 12-byte nonce and the AES/GCM ciphertext. */
	private byte[] encrypt(String keyId, byte[] plaintext) throws Exception
	{
		SecretKey key = key(keyId);
		byte[] nonce = new byte[12];
		random.nextBytes(nonce);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
		byte[] id = keyId.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		blob.write(id.length);
		blob.write(id);
		blob.write(nonce);
		blob.write(cipher.doFinal(plaintext));
		return blob.toByteArray();
	}

	private SecretKey key(String keyId) throws KmsError
	{
		// Only the bare key id from CreateKey is found here; a key ARN or alias, which AWS KMS
		// also accepts, gives NotFoundException in this stub.
		SecretKey key = keys.get(keyId);
		if (key == null)
			throw new KmsError("NotFoundException", "Key '" + keyId + "' does not exist");
		if (!enabled.get(keyId))
			throw new KmsError("DisabledException", "Key '" + keyId + "' is disabled");
		return key;
	}

	private static String encode(byte[] bytes)
	{
		return Base64.getEncoder().encodeToString(bytes);
	}

	private static class KmsError extends Exception
	{
		private final String type;

		KmsError(String type, String message)
		{
			super(message);
			this.type = type;
		}
	}
}
