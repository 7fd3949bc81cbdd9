/*
 * Decodes license CD keys in two formats chosen by a four-character prefix. Keys marked "nwgn" are
 * decrypted with FF1 format-preserving encryption, using a key carried inside the CD key. Keys
 * marked "ngod", or with no known prefix, go through two steps: an AES key is derived from the
 * first dash-separated part, it decrypts an RSA private key, and that RSA key then decrypts the
 * Base64 part. The RSA exponent and modulus are stored in static fields between those two steps.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

import com.idealista.fpe.FormatPreservingEncryption;
import com.idealista.fpe.builder.FormatPreservingEncryptionBuilder;
import com.idealista.fpe.config.Alphabet;
import com.idealista.fpe.config.GenericDomain;
import com.idealista.fpe.config.GenericTransformations;
import com.garlevel.omni.jts.security.Base64EncodeDecodeUtil;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

public class GetCDKey {

	/**
	 * Set by decryptNgodTypeCDKey just before decrypt reads them, so decrypt only works after that
	 * assignment in the same call path.
	 */
	private static BigInteger d, N;

	/**
	 * transformStringToNumber maps each character to its index in this array, so each listed
	 * character stands for one decimal digit.
	 */
	private static char[] encoderArray = { 'd', 'b', 'e', 'g', 'j', 'h', 'a', 'c', 'i', 'f' };

	/**
	 * For example, "nwgnXY..." sends "XY..." to the FF1 path, and "ngodAB-CD" sends "AB-CD" to the
	 * RSA path.
	 */
	public static String decryptCDKey(String cd) {

		String originalCD = "";

		String cdEncryptionType = cd.substring(0, 4);

		String secretWord = cd.substring(4);

		if (cdEncryptionType.equalsIgnoreCase("nwgn"))
			originalCD = decryptNwgnTypeCDKey(secretWord);
		else {
			// With an unrecognised prefix the whole input, prefix included, is treated as the body
			// of an ngod key.
			if (!cdEncryptionType.equalsIgnoreCase("ngod")) {
				cdEncryptionType = "ngod";
				secretWord = cd;
			}
			originalCD = decryptNgodTypeCDKey(secretWord);

		}
		return originalCD;
	}

	public static String decryptNgodTypeCDKey(String cd) {
		// Expects at least "secret-hexcipher"; fewer than two parts makes cdParams[1] throw before
		// the try block.
		String[] cdParams = cd.split("-");

		String secretCD = cdParams[0];
		String encrPrivateDSecretWord = cdParams[1];
		byte[] decryptedCDSecretWord = null;

		try {
			// deriving the AES key from the secret part of the CD key
			byte[] secretWord = secretCD.getBytes("UTF-8");
			// The AES key is the SHA-1 of the UTF-8 secret part, cut to its first 16 bytes.
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			secretWord = sha.digest(secretWord);
			secretWord = Arrays.copyOf(secretWord, 16); // use only first 128 bit
			SecretKey originalSecretWord = new SecretKeySpec(secretWord, 0, secretWord.length, "AES");

			// decrypting the RSA private key
			String decryptedPrivateSecretWord = decryptText(toByteArray(encrPrivateDSecretWord), originalSecretWord);
			// getting modulus N and private exponent d, stored as "d-N"
			N = new BigInteger(
					decryptedPrivateSecretWord.substring(decryptedPrivateSecretWord.indexOf("-") + 1));
			d = new BigInteger(
					decryptedPrivateSecretWord.substring(0, decryptedPrivateSecretWord.indexOf("-")));

			// Decrypting CD key secret word
			byte[] decodedencrCDSecretWord = Base64EncodeDecodeUtil.decode(cdParams[0]);
			// This uses the d and N parsed just above.
			decryptedCDSecretWord = decrypt(decodedencrCDSecretWord);

		} catch (UnsupportedEncodingException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		} catch (NoSuchAlgorithmException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}

		return new String(decryptedCDSecretWord);
	}

	public static String decryptNwgnTypeCDKey(String cdSecretWord) {
		// The first two characters give the length of the Base64 key. For example, a prefix
		// decoding to 12 means characters 2 to 13 hold the key and the rest is the FF1 ciphertext.
		String encodedSecretWordLength = cdSecretWord.substring(0, 2);
		int SecretWordLength = transformStringToNumber(encodedSecretWordLength);
		String secretWord = cdSecretWord.substring(2, SecretWordLength + 2);
		String encodedCDSecretWord = cdSecretWord.substring(SecretWordLength + 2);
		byte[] binary = DatatypeConverter.parseBase64Binary(secretWord);
		Alphabet alphabet = new KeyAlphabet();
		// The same decoded key bytes serve as the FF1 pseudo-random function key and, in decrypt
		// below, as the tweak.
		FormatPreservingEncryption formatPreservingEncryption = FormatPreservingEncryptionBuilder.ff1Implementation()
				.withDomain(new GenericDomain(alphabet, new GenericTransformations(alphabet.availableCharacters()),
						new GenericTransformations(alphabet.availableCharacters())))
				.withDefaultPseudoRandomFunction(binary).withDefaultLengthRange().build();
		String originalCDSecretWord = formatPreservingEncryption.decrypt(encodedCDSecretWord, binary);

		return originalCDSecretWord;
	}

	public static String decryptText(byte[] byteCipherText, SecretKey secKey) throws Exception {

		Cipher aesCipher = Cipher.getInstance("AES");
		aesCipher.init(Cipher.DECRYPT_MODE, secKey);
		byte[] bytePlainText = aesCipher.doFinal(byteCipherText);
		return new String(bytePlainText);
	}

	public static byte[] toByteArray(String s) {
		// Expects two hex digits per byte, for example "0aff" gives two bytes.
		return DatatypeConverter.parseHexBinary(s);
	}

	// RSA decryption: message^d mod N
	private static byte[] decrypt(byte[] message) {
		// BigInteger reads the bytes as a signed two's-complement number, and toByteArray can add
		// a leading zero byte when the top bit is set.
		return (new BigInteger(message)).modPow(d, N).toByteArray();
	}

	private static int transformStringToNumber(String enocdedString) {
		StringBuilder numberStr = new StringBuilder();
		for (int j = 0; j < enocdedString.length(); j++) {
			char ch = enocdedString.charAt(j);

			// A character not in encoderArray adds no digit and is silently skipped.
			for (int m = 0; m < 10; m++) {
				if (ch == encoderArray[m]) {
					numberStr.append(m);
					break;
				}
			}
		}
		return Integer.parseInt(numberStr.toString());
	}

}
