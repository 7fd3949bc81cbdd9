/*
 * Stand-in for the maker's security library, which no registry serves: the bcrypt calls
 * JTSSecurity makes, handed on to at.favre.lib:bcrypt.
 */
package com.garlevel.security;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import at.favre.lib.crypto.bcrypt.Radix64Encoder;

public class BCrypt
{
	/** "$2a$" + two-digit cost + "$" + 16 random salt bytes in bcrypt's radix-64 (22 characters). */
	public static String generateSalt(int cost)
	{
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return String.format("$2a$%02d$", cost) + new String(new Radix64Encoder.Default().encode(salt), StandardCharsets.US_ASCII);
	}

	/** The bcrypt hash of secret with the cost and salt of salt (a generateSalt value or a hash). */
	public static String generatePasswordHash(String secret, String salt)
	{
		int cost = Integer.parseInt(salt.substring(4, 6));
		byte[] rawSalt = new Radix64Encoder.Default().decode(salt.substring(7, 29).getBytes(StandardCharsets.US_ASCII));
		byte[] hash = at.favre.lib.crypto.bcrypt.BCrypt.withDefaults().hash(cost, rawSalt, secret.getBytes(StandardCharsets.UTF_8));
		return new String(hash, StandardCharsets.US_ASCII);
	}
}
