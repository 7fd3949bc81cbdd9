package com.garlevel.omni.jts.admin.CabinetCreation;

import com.idealista.fpe.config.Alphabet;

/**
 * Characters of a "nwgn" CD key's secret part: digits and letters for its values and
 * case-sensitive names, '-' between segments, '/' and ':' in the expiry date.
 */
public class KeyAlphabet implements Alphabet
{
	private static final char[] CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-/:".toCharArray();

	@Override
	public char[] availableCharacters()
	{
		return CHARACTERS;
	}

	@Override
	public Integer radix()
	{
		return CHARACTERS.length;
	}
}
