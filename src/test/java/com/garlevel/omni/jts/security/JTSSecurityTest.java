package com.garlevel.omni.jts.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class JTSSecurityTest
{
	/** AssociateCabinet writes the cabinet password into Server.xml; ServerProperty reads it back. */
	@Test
	void cabinetPasswordWrittenToServerXmlReadsBack() throws Exception
	{
		String password = "Pa'ss wörd<&>";
		String stored = EncodeImage.encodeImageData(JTSSecurity.encode(password.trim().getBytes("UTF-8"))).toString();
		assertTrue(stored.matches("[A-Za-z0-9+/=]+"), stored);
		assertEquals(password, new String(JTSSecurity.decode(EncodeImage.decodeImageData(stored), "UTF-8")));
	}

	/**
	 * A user's password is stored with the salt or key the first encode made; the check encodes the
	 * given password with that salt and compares the bytes.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "PC1", "SHA-256", "AES", "BCRYPT" })
	void passwordCheckMatchesStoredValue(String algorithm) throws Exception
	{
		JTSSecurity writer = new JTSSecurity();
		byte[] stored = writer.encode("Secret#1", algorithm, null, "Y", "UTF-8");
		String salt = writer.getPasswordSaltOrKey();

		assertArrayEquals(stored, new JTSSecurity().encode("Secret#1", algorithm, salt, "Y", "UTF-8"));
		assertFalse(Arrays.equals(stored, new JTSSecurity().encode("secret#1", algorithm, salt, "Y", "UTF-8")));
		assertFalse(Arrays.equals("Secret#1".getBytes("UTF-8"), stored));
	}
}
