/*
 * Provides reversible encryption, password hashing and key handling for the server through static
 * and instance helpers. The static encode/decode overloads stream bytes through
 * Cryptography.encrypt128 or decrypt128, using a built-in six-byte secret or one the caller
 * supplies. Strings are converted with a character set that falls back to the server property, and
 * any failure is logged and yields null. The instance methods pick hashing, bcrypt, AES or the
 * static encoding by algorithm name, and store any salt or key they generate in strSecretSalt for
 * the caller to read afterwards through getPasswordSaltOrKey. encryptText and decryptText run
 * AES/CBC/PKCS5Padding with an IV loaded once at class load and carry the ciphertext as Base64.
 */
package com.garlevel.omni.jts.security;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.security.BCrypt;
import com.garlevel.security.CredentialManagement;
import com.garlevel.security.Cryptography;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JTSSecurity
{
	/**
	 * Shared by encryptText and decryptText; the IV is this text's bytes in the call's charset, so
	 * AES/CBC needs it to encode to exactly 16 bytes.
	 */
	static String ivSecret = null;
	
	// The IV is read Base64 encoded from the server properties
	static 
	{
		// Runs once when the class is first loaded, before any method here, so every text
		// encryption and decryption uses the same IV.
		ivSecret = ServerProperty.getReference().getIvKEY();
		byte[] d=Base64EncodeDecodeUtil.decode(ivSecret);
		// The bytes are turned into text with the platform default charset, while encryptText
		// re-encodes them with the call's charset, so the IV equals the decoded property bytes
		// only when both charsets map them alike.
		ivSecret=new String(d);
    }
	
	/**
	 * Per-instance output slot holding the salt or key generated when a caller passed none; the
	 * five-argument encode clears it first, so read it right after the call that set it.
	 */
	String strSecretSalt = null;
	
	/**
	 * The server charset is used both to turn the text into bytes and to turn the ciphertext back
	 * into a string; any exception, including a null input, is logged and null is returned.
	 */
	public static final String encode(String dataToEncode)
	{
		String charSet = null;
		String str     = null;
		
		try
		{
			charSet = ServerProperty.getReference().getCharacterSet();
			str     = encode(dataToEncode.getBytes(charSet), charSet);
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		
		return str;
	}
	
	/**
	 * A null charSet falls back to the server property; otherwise this behaves like the
	 * one-argument form.
	 */
	public static final String encode(String dataToEncode, String charSet)
	{
		String str = null;
		
		try
		{
			charSet = (charSet != null) ? charSet : ServerProperty.getReference().getCharacterSet();
			str     = encode(dataToEncode.getBytes(charSet), charSet);
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		
		return str;
	}
	
	/**
	 * Returns raw ciphertext with no string conversion, or null on failure; decode(byte[])
	 * reverses it.
	 */
	public static final byte[] encode(byte[] dataToEncode)
	{
		byte[] encryptedData = null;
		
		try
		{
			// Secret Key
			byte secret[] = new byte[6];
			secret[0] = 0;
			secret[1] = 0;
			secret[2] = 0;
			secret[3] = 0;
			secret[4] = 0;
			secret[5] = 0;

			// The arrays are wrapped in streams because Cryptography works on streams; closing
			// in-memory streams after toByteArray loses nothing.
			ByteArrayInputStream  is = new ByteArrayInputStream(dataToEncode);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			
			Cryptography.encrypt128(is, os, secret);
			encryptedData  = os.toByteArray();
			
			os.close();
			is.close();
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		
		return encryptedData;
	}
	
	public static final String encode(byte[] dataToEncode, String charSet)
	{
		byte[]		  encryptedData = null;
		String 		  str           = null;
		
		try
		{
			// Secret Key
			byte secret[] = new byte[6];
			secret[0] = 0;
			secret[1] = 0;
			secret[2] = 0;
			secret[3] = 0;
			secret[4] = 0;
			secret[5] = 0;
			
			charSet = (charSet != null) ? charSet : ServerProperty.getReference().getCharacterSet();			
			
			ByteArrayInputStream  is = new ByteArrayInputStream(dataToEncode);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			
			Cryptography.encrypt128(is, os, secret);
			encryptedData  = os.toByteArray();
			
			os.close();
			is.close();
			
			// decode(String) reverses this with getBytes in the same charset, so a string round
			// trip holds only when that charset maps every byte value one-to-one, as ISO8859_1
			// does in main.
			str = new String(encryptedData, charSet);
		}
		catch(UnsupportedEncodingException d)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", d);
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		
		return str;
	}
	
	/**
	 * Same as the two-argument form but with a caller-supplied secret, which must be the one later
	 * passed to decode(byte[], String, byte[]).
	 */
	public static final String encode(byte[] dataToEncode, String charSet, byte secret[])
	{
		byte[]		  encryptedData = null;
		String 		  str           = null;
		
		try
		{
			charSet = (charSet != null) ? charSet : ServerProperty.getReference().getCharacterSet();			
			
			ByteArrayInputStream  is = new ByteArrayInputStream(dataToEncode);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			
			Cryptography.encrypt128(is, os, secret);
			encryptedData  = os.toByteArray();
			
			os.close();
			is.close();
			
			str = new String(encryptedData, charSet);
		}
		catch(UnsupportedEncodingException d)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", d);
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		
		return str;
	}

	/**
	 * Inverse of encode(String): the text is turned back into bytes with the server charset,
	 * decrypted, then read with that charset.
	 */
	public static final String decode(String dataToDecode)
	{
		String charSet = null;
		String str     = null;
		
		try
		{
			charSet = ServerProperty.getReference().getCharacterSet();
			str     = decode(dataToDecode.getBytes(charSet), charSet);	
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		
		return str;
	}
	
	public static final String decode(String dataToDecode, String charSet)
	{
		String str = null;
		
		try
		{
			charSet = (charSet != null) ? charSet : ServerProperty.getReference().getCharacterSet();
			str     = decode(dataToDecode.getBytes(charSet), charSet);
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		
		return str;
	}

	/**
	 * Inverse of encode(byte[]); it must use the same built-in secret as the encoders for the
	 * round trip to hold.
	 */
	public static final byte[] decode(byte[] dataToDecode)
	{
		byte[] decryptedData  = null;
		
		try
		{	
			// Secret Key
			byte secret[] = new byte[6];
			secret[0] = 0;
			secret[1] = 0;
			secret[2] = 0;
			secret[3] = 0;
			secret[4] = 0;
			secret[5] = 0;
			
			ByteArrayInputStream  is = new ByteArrayInputStream(dataToDecode);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			
			Cryptography.decrypt128(is, os, secret);
			decryptedData  = os.toByteArray();
			
			os.close();
			is.close();
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		
		return decryptedData;
	}
	
	
	/**
	 * Null on any failure, including a decryption error, so callers cannot tell a bad input from a
	 * missing charset.
	 */
	public static final String decode(byte[] dataToDecode, String charSet)
	{
		byte[]		  decryptedData = null;
		String 		  str           = null;
		
		try
		{	
			// Secret Key
			byte secret[] = new byte[6];
			secret[0] = 0;
			secret[1] = 0;
			secret[2] = 0;
			secret[3] = 0;
			secret[4] = 0;
			secret[5] = 0;
			
			charSet = (charSet != null) ? charSet : ServerProperty.getReference().getCharacterSet();			
			
			ByteArrayInputStream  is = new ByteArrayInputStream(dataToDecode);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			
			Cryptography.decrypt128(is, os, secret);
			decryptedData  = os.toByteArray();
			
			os.close();
			is.close();
			
			str = new String(decryptedData, charSet);
		}
		catch(UnsupportedEncodingException d)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", d);
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		
		return str;	
	}

	/**
	 * The secret must match the one given to the three-argument encode.
	 */
	public static final String decode(byte[] dataToDecode, String charSet, byte secret[])
	{
		byte[]		  decryptedData = null;
		String 		  str           = null;
		
		try
		{	
			charSet = (charSet != null) ? charSet : ServerProperty.getReference().getCharacterSet();			
			
			ByteArrayInputStream  is = new ByteArrayInputStream(dataToDecode);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			
			Cryptography.decrypt128(is, os, secret);
			decryptedData  = os.toByteArray();
			
			os.close();
			is.close();
			
			str = new String(decryptedData, charSet);
		}
		catch(UnsupportedEncodingException d)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", d);
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		
		return str;	
	}
		
	/**
	 * Trims the secret and hashes it with an iteration count of 1000. With a salt it reproduces a
	 * stored hash; without one, a random salt is used and saved in strSecretSalt.
	 */
	public String generatePasswordHash(String strSecret, String strSecretAlgorithm,String strScretSalt) throws Exception
	{
		Cryptography crypt = null;
		String strHashSecret = null;
		
		try
		{
			crypt = new Cryptography();
			strHashSecret = new String();

			if(strScretSalt !=null && !strScretSalt.equals("")){
				strHashSecret = crypt.generatePasswordHash(strSecret.trim(), 1000, strSecretAlgorithm,strScretSalt);
				
			}else{
			
				// No salt supplied: a random salt is generated and kept for the caller
				strHashSecret = crypt.generatePasswordHash(strSecret.trim(), 1000, strSecretAlgorithm);
				// Read from the same Cryptography instance that produced the hash, so the saved
				// salt belongs to it.
				strSecretSalt = crypt.getRandomSalt();
		  	}
		}
		catch (Exception e)
		{
            // Rethrown unchanged; the finally block only drops the local reference.
            throw e;            
		}
		finally
		{
			crypt = null;
		}
		
		return strHashSecret;
	}
	
	// Generates the AES password with the user supplied key or a newly generated key
	public byte[] genearateAESPassword(byte[] bytSecret, String strSecretAlgorithm , String strSecret) throws Exception
	{
		byte[] 			bytAESPassword   = null; 
		
		try
		{
			Key secret = null;
			// A non-empty strSecret is key text that EncodeImage.decodeImageData turns into raw
			// key bytes; otherwise a new key is generated for the algorithm.
			if(strSecret != null && !strSecret.equals(""))
			{
				byte[] bytScretWord = EncodeImage.decodeImageData(strSecret);
				SecretKeySpec scSecret = new SecretKeySpec(bytScretWord, strSecretAlgorithm);
				bytAESPassword = Cryptography.encryptData(scSecret,bytSecret);
				
			}
			else
			{
				//Encrypt the data with the generated key
				secret  = CredentialManagement.generateKey(strSecretAlgorithm);
				// The new key's encoding is kept as text so it can later be passed as strSecret to
				// decryptAESPassword.
				strSecretSalt = EncodeImage.encodeImageData(secret.getEncoded()).toString();
				bytAESPassword   	= Cryptography.encryptData(secret,bytSecret);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		return bytAESPassword;
	}
	
	
	/**
	 * Returns what the last generating call stored, or null if none did or the five-argument
	 * encode has cleared it.
	 */
	public String getPasswordSaltOrKey()
	{
		return strSecretSalt;
	}
	
	/**
	 * Inverse of genearateAESPassword: strSecret must be the key text that was given to it or
	 * returned by getPasswordSaltOrKey.
	 */
	public byte[] decryptAESPassword(byte[] bytSecret, String strAlgorithm , String strSecret) throws Exception
	{
		byte[]		  bytAESSecret  = null;
		
		try
		{
			byte[] bytSecrt	        = EncodeImage.decodeImageData(strSecret);
			
			SecretKeySpec scWord	= new SecretKeySpec(bytSecrt, strAlgorithm);
			
			bytAESSecret =	Cryptography.decryptData(scWord,bytSecret);
		}
		catch (Exception e)
		{
			throw e;
		}
		return bytAESSecret;
	}
	
	/**
	 * Dispatches on algorithm name: "sha-256" goes to generatePasswordHash, "AES" to
	 * genearateAESPassword, "bcrypt" to generateBcryptHash, and any other name, such as "DES", to
	 * the built-in reversible encode. A null strSensitivity or algorithm throws
	 * NullPointerException.
	 */
	public final byte[] encode(String strSecretWord, String strSecretWordAlgorithm, String strSecretWordSalt_in, String strSensitivity, String strCharacterSet) throws Exception
	{
		byte[]	encryptedData=  	null;
		// Cleared so that a salt from an earlier call is never reported for this one.
		strSecretSalt     	=	null;
		
		try
		{
			strCharacterSet = (strCharacterSet != null) ? strCharacterSet : ServerProperty.getReference().getCharacterSet();			
			
			// With "N", "Secret" and "SECRET" give the same result, since the word is uppercased
			// before any branch.
			if(strSensitivity.equalsIgnoreCase("N"))
		 	{	
		 		strSecretWord     = strSecretWord.toUpperCase();
		 	}
			
			if ((!strSecretWordAlgorithm.equalsIgnoreCase("SHA-1")) && (!strSecretWordAlgorithm.equalsIgnoreCase("SHA-256")) && (!strSecretWordAlgorithm.equalsIgnoreCase("SHA-512")) && (!strSecretWordAlgorithm.equalsIgnoreCase("MD5")))
			{
				if(strSecretWordAlgorithm.equalsIgnoreCase("AES"))
				{
					// Unlike the other branches, the AES branch does not trim the word, so
					// surrounding spaces are encrypted.
					encryptedData  = genearateAESPassword(strSecretWord.getBytes(strCharacterSet), strSecretWordAlgorithm, strSecretWordSalt_in);
				}else if("BCRYPT".equalsIgnoreCase(strSecretWordAlgorithm)){
					// An empty word yields an empty byte array, with no hash and no generated
					// salt.
					if(null!=strSecretWord && !"".equals(strSecretWord)){
					strSecretWord  = generateBcryptHash(strSecretWord,strSecretWordSalt_in);
					encryptedData = strSecretWord.trim().getBytes(strCharacterSet);
					}else{
						encryptedData="".getBytes(strCharacterSet);
					}
				}
				else
				{
					encryptedData = encode(strSecretWord.trim().getBytes(strCharacterSet));
				}
			}
			else
			{
				// The word is trimmed here and again inside generatePasswordHash; the hash text is
				// stored as bytes in the charset.
				strSecretWord = generatePasswordHash(strSecretWord.trim(), strSecretWordAlgorithm, strSecretWordSalt_in);
				encryptedData  = strSecretWord.trim().getBytes(strCharacterSet);
			}
		}
		catch (Exception e)
		{
		   throw e;
		}
		return encryptedData;
	}
	
	
	/**
	 * With a stored salt, BCrypt reproduces the earlier hash for comparison; without one, a new
	 * cost-12 salt is generated and kept in strSecretSalt.
	 */
	public String generateBcryptHash(String SecretWord,String strSecretWordSalt_in) {
		String strHashSecretWord	= null;
		
		try
		{
			strHashSecretWord = new String();
			
			if(strSecretWordSalt_in !=null && !strSecretWordSalt_in.equals("")){
				
				strHashSecretWord = BCrypt.generatePasswordHash(SecretWord,strSecretWordSalt_in);
			}else{
		
				strSecretSalt = BCrypt.generateSalt(12);
				strHashSecretWord = BCrypt.generatePasswordHash(SecretWord,strSecretSalt);
		  	}
		}
		catch (Exception e)
		{
            // Only unchecked exceptions can reach this point, which is why the method needs no
            // throws clause.
            throw e;            
		}
		return strHashSecretWord;
	
	}

	
	/**
	 * Unlike encode, exceptions propagate to the caller. The secret must be a valid AES key length
	 * (16, 24 or 32 bytes), or init throws InvalidKeyException.
	 */
	public static final String encryptText(String originalText, String charSet, byte[] secret) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, InvalidAlgorithmParameterException
	{
		byte[] encryptedData = null;
		String str     = null;
		
		charSet = (charSet != null) ? charSet : ServerProperty.getReference().getCharacterSet();
		
		byte[] iv = new byte[16];
		// The IV's length comes from ivSecret in this charset; anything other than 16 bytes makes
		// cipher.init throw InvalidAlgorithmParameterException.
		iv = ivSecret.getBytes(charSet);
		AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
		
		Key secretKey = new SecretKeySpec(secret, "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
		
		encryptedData = cipher.doFinal(originalText.getBytes(charSet));
		// Base64 keeps the ciphertext safe to carry as text; decryptText decodes it before
		// decrypting.
		str = Base64EncodeDecodeUtil.encode(encryptedData);
		
		return str;
	}
	
	/**
	 * Needs the same secret, charset and IV as encryptText; a wrong key or altered data usually
	 * ends in BadPaddingException from doFinal.
	 */
	public static final String decryptText(String encodedEncryptedData, String charSet, byte[] secret) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, InvalidAlgorithmParameterException
	{
		byte[] decodedEncryptedData = Base64EncodeDecodeUtil.decode(encodedEncryptedData);
		String str                  = null;
		
		charSet = (charSet != null) ? charSet : ServerProperty.getReference().getCharacterSet();
		
		byte[] iv = new byte[16];
		iv = ivSecret.getBytes(charSet);
		AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
		
		Key secretKey = new SecretKeySpec(secret, "AES");
		
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
		
		str = new String(cipher.doFinal(decodedEncryptedData), charSet);
		
		return str;
	}
	
	/**
	 * Reads each line from an input file and appends three lines to an output file: the plain
	 * text, the encoded bytes and the decoded result, prefixed P-, STE- and STD-.
	 */
	public static void main(String[] args)
	{
		try
		{
			String           line      = null;
			BufferedReader   br        = new BufferedReader(new FileReader("D:\\J2EE\\Release\\passin.txt"));
			PrintWriter 	 pr        = new PrintWriter(new BufferedWriter(new FileWriter("D:\\J2EE\\Release\\passout.txt", true)));
			// The loop ends when readLine returns null, which encodeInput passes through
			// unchanged.
			while((line = encodeInput(br.readLine())) != null)
			{
				pr.println("P-"+line);
				// ISO8859_1 maps each byte to one character, so the STE line shows the ciphertext
				// bytes without loss.
				byte[] enc = encode(line.trim().getBytes("ISO8859_1"));
				pr.println("STE-"+new String(enc, "ISO8859_1"));
				byte[] dec = decode(enc);
				pr.println("STD-"+new String(dec, "ISO8859_1"));
			}
			br.close();
			br = null;
			pr.close();
			pr = null;
		}
		catch(FileNotFoundException ex)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
		}  
		catch(IOException ex)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
		}
	}
	
	private static String encodeInput(String param){
		String encodedParam="";
		// A null input returns null, which is what ends the loop in main.
		if(param==null){
			return null;
		}
		encodedParam= param.replaceAll("'", "'");
		return encodedParam;
	}
}
