package com.garlevel.omni.jts.txn;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckPasswdStr {
	private String secretStr;
	private int secretLen;

	/**
	 * Function to return the reference of CheckPasswdStr class
	 * 
	 * @param passwd
	 *            String to be checked
	 * @return None
	 */
	public CheckPasswdStr(String passwd) {
		this.secretStr = passwd;
	}

	/**
	 * Function to return the reference of CheckPasswdStr class
	 * 
	 * @return None
	 */
	public CheckPasswdStr() {

	}

	/** Function to validate the password secret String
	 * @return int
	 */
	public int checkPasswordStrength() {
		int localLen = 0;
		boolean letterFlag = false, digitFlag = false, repeatFlag = false;

		if (secretStr == null)
			return -50210;

		localLen = secretLen = secretStr.length();

		if (secretLen <= 7) {
			return -50211;
		}

		char passwdChar[] = new char[secretLen];
		passwdChar = secretStr.toCharArray();

		while (localLen-- > 0) {
			if (Character.isLetter(passwdChar[localLen])) {
				letterFlag = true;
			}
			if (Character.isDigit(passwdChar[localLen])) {
				digitFlag = true;
			}
		}

		if (!letterFlag) {
			return -50212;
		}

		localLen = secretLen; // setting length once again
		while (localLen-- > 1) {
			if (passwdChar[localLen] == passwdChar[localLen - 1])
				repeatFlag = true;
		}

		if (repeatFlag) {
			return -50213;
		}
		return 0;
	}

	/** Function to validate the password secret String
	 * @param passwordLen
	 * @return int
	 */
	public int checkPasswordStrength(int passwordLen) {
		int localLen = 0;
		boolean letterFlag = false, digitFlag = false, repeatFlag = false;

		if (secretStr == null)

			return -50210;
		localLen = secretLen = secretStr.length();

		if (secretLen <= passwordLen - 1)
			return -50211;

		char passwdChar[] = new char[secretLen];
		passwdChar = secretStr.toCharArray();

		while (localLen-- > 0) {
			if (Character.isLetter(passwdChar[localLen]))
				letterFlag = true;
			if (Character.isDigit(passwdChar[localLen]))
				digitFlag = true;
		}

		if (!letterFlag) {
			return -50212;
		}

		localLen = secretLen; // setting length once again
		while (localLen-- > 1) {
			if (passwdChar[localLen] == passwdChar[localLen - 1])
				repeatFlag = true;
		}

		if (repeatFlag) {
			return -50213;
		}
		return 0;
	}

	/** Function to validate the password secret String
	 * @param passwordLen
	 * @param minSpCharCount
	 * @return int
	 */
	public int checkPasswordStrength(int passwordLen, int minSpCharCount) {
		int localLen = 0, asciiVal = 0, spCharCounter = 0;
		boolean letterFlag = false, digitFlag = false, repeatFlag = false;

		if (secretStr == null)

			return -50210;
		localLen = secretLen = secretStr.length();

		if (secretLen <= passwordLen - 1)
			return -50211;

		char passwdChar[] = new char[secretLen];
		passwdChar = secretStr.toCharArray();

		while (localLen-- > 0) {
			if (Character.isLetter(passwdChar[localLen]))
				letterFlag = true;
			if (Character.isDigit(passwdChar[localLen]))
				digitFlag = true;

			asciiVal = (int) passwdChar[localLen];

			// To Check Special Characters and Increment the counter
			if (((asciiVal >= 32 && asciiVal <= 47) || (asciiVal >= 58 && asciiVal <= 64) || (asciiVal >= 91 && asciiVal <= 96) || (asciiVal >= 123 && asciiVal <= 126))) {
				spCharCounter++;
			}
		}

		if (minSpCharCount == -1 && spCharCounter > 0)
			return -50225;

		// To Check Special Character Counter with minSpCharCount
		if (spCharCounter < minSpCharCount) {
			return -50224;
		}

		// User password must have atleast 1 alphabet
		if (!letterFlag) {
			return -50212;
		}

		localLen = secretLen; // setting length once again
		while (localLen-- > 1) {
			if (passwdChar[localLen] == passwdChar[localLen - 1])
				repeatFlag = true;
		}

		if (repeatFlag) {
			return -50213;
		}
		return 0;
	}

	/** Function to validate the password secret String
	 * @param passwordLen
	 * @param minSpCharCount
	 * @return int
	 */
	public int checkPasswordStrength(int passwordLen, int minSpCharCount, boolean RepeatCharPasswordFlag) {
		int localLen = 0, asciiVal = 0, spCharCounter = 0;
		boolean letterFlag = false, digitFlag = false, repeatFlag = false;

		if (secretStr == null)
			return -50210;
		localLen = secretLen = secretStr.length();

		if (secretLen <= passwordLen - 1)
			return -50211;

		char passwdChar[] = new char[secretLen];
		passwdChar = secretStr.toCharArray();

		while (localLen-- > 0) {
			if (Character.isLetter(passwdChar[localLen]))
				letterFlag = true;
			if (Character.isDigit(passwdChar[localLen]))
				digitFlag = true;

			asciiVal = (int) passwdChar[localLen];

			// To Check Special Characters and Increment the counter
			if (((asciiVal >= 32 && asciiVal <= 47) || (asciiVal >= 58 && asciiVal <= 64) || (asciiVal >= 91 && asciiVal <= 96) || (asciiVal >= 123 && asciiVal <= 126))) {
				spCharCounter++;
			}

		}

		if (minSpCharCount == -1 && spCharCounter > 0)
			return -50225;

		// To Check Special Character Counter with minSpCharCount
		if (spCharCounter < minSpCharCount) {
			return -50224;
		}

		// User password must have atleast 1 alphabet
		if (!letterFlag) {
			return -50212;
		}

		localLen = secretLen; // setting length once again
		// checks for consecutive character
		if (RepeatCharPasswordFlag == false) {
			while (localLen-- > 1) {
				if (passwdChar[localLen] == passwdChar[localLen - 1])
					repeatFlag = true;
			}
		}

		if (repeatFlag) {
			return -50213;
		}
		return 0;
	}

	/** Function to validate the password secret String with Maximum Password Length
	 * @param passwordLen
	 * @param minSpCharCount
	 * @param minNuCharCount
	 * @param minLCCharCount
	 * @param minUCCharCount
	 * @param RepeatCharPasswordFlag
	 * @param maxPasswordLen 
	 * @return int
	 */
	public int checkPasswordStrength(int passwordLen, int minSpCharCount, int minNuCharCount, int minLCCharCount, int minUCCharCount, boolean RepeatCharPasswordFlag, int maxPasswordLen) {
		
		int localLen = 0;

		if (secretStr == null)
			return -50210;
		localLen = secretLen = secretStr.length();

		if (secretLen > maxPasswordLen)
			return -50270;

		return checkPasswordStrength(passwordLen, minSpCharCount, minNuCharCount, minLCCharCount, minUCCharCount, RepeatCharPasswordFlag);
	}

	/** Function to validate the password secret String
	 * @param passwordLen
	 * @param minSpCharCount
	 * @param minNuCharCount
	 * @param minLCCharCount
	 * @param minUCCharCount
	 * @param RepeatCharPasswordFlag
	 * @return int
	 */
	public int checkPasswordStrength(int passwordLen, int minSpCharCount, int minNuCharCount, int minLCCharCount, int minUCCharCount, boolean RepeatCharPasswordFlag) {
		int localLen = 0, asciiVal = 0, spCharCounter = 0;
		boolean letterFlag = false, digitFlag = false, repeatFlag = false;
		int nuCharCounter = 0;
		int lcCharCounter = 0;
		int ucCharCounter = 0;

		if (secretStr == null)
			return -50210;
		localLen = secretLen = secretStr.length();

		if (secretLen <= passwordLen - 1)
			return -50211;

		char passwdChar[] = new char[secretLen];
		passwdChar = secretStr.toCharArray();

		while (localLen-- > 0) {

			if (Character.isLetter(passwdChar[localLen]))
				letterFlag = true;
			if (Character.isDigit(passwdChar[localLen]))
				digitFlag = true;

			asciiVal = (int) passwdChar[localLen];

			// To Check Special Characters and Increment the counter
			if (((asciiVal >= 32 && asciiVal <= 47) || (asciiVal >= 58 && asciiVal <= 64) || (asciiVal >= 91 && asciiVal <= 96) || (asciiVal >= 123 && asciiVal <= 126))) {
				spCharCounter++;
			}

			// To Check Numeric Characters and Increment the counter
			if (asciiVal >= 48 && asciiVal <= 57) {
				nuCharCounter++;
			}

			// To Check Small letters Characters and Increment the counter
			if (asciiVal >= 97 && asciiVal <= 122) {
				lcCharCounter++;
			}

			// To Check capital letters Characters and Increment the counter
			if (asciiVal >= 65 && asciiVal <= 90) {
				ucCharCounter++;
			}

		} // end of while loop

		if (minSpCharCount == -1 && spCharCounter > 0)
			return -50225;

		// To Check Special Character Counter with minSpCharCount
		if (spCharCounter < minSpCharCount) {
			return -50224;
		}

		if (minNuCharCount == -1 && nuCharCounter > 0)
			return -50256;

		if (nuCharCounter < minNuCharCount) {
			return -50255;
		}

		if (minLCCharCount == -1 && lcCharCounter > 0)
			return -50258;

		if (lcCharCounter < minLCCharCount) {
			return -50257;
		}

		if (minUCCharCount == -1 && ucCharCounter > 0)
			return -50260;

		if (ucCharCounter < minUCCharCount) {
			return -50259;
		}

		// User password must have atleast 1 alphabet
		if (!letterFlag) {
			return -50212;
		}

		localLen = secretLen; // setting length once again

		// checks for consecutive character
		if (RepeatCharPasswordFlag == false) {

			while (localLen-- > 1) {
				if (passwdChar[localLen] == passwdChar[localLen - 1])
					repeatFlag = true;
			}
			if (repeatFlag) {
				return -50213;
			}
		}

		return 0;
	}

	/** Function to generate new Password
	 * @param len
	 * @param numeric
	 * @param lCase
	 * @param uCase
	 * @param special
	 * @param allowDuplicate
	 * @return String
	 */
	public static final String generatePassword(int len, int numeric, int lCase, int uCase, int special, char allowDuplicate) {
		// generates a password based on the number of numerics, number of Upper
		// Cases, number of Lower Cases and other with specified length
		int other = len - numeric - lCase - uCase - special;
		char[] numberChars = "0123456789".toCharArray();
		char[] lowerChars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
		char[] upperChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
		StringBuilder strSpChar = new StringBuilder();

		for (int i = 33; i <= 47; i++) {
			strSpChar.append((char) i);
		}
		for (int i = 58; i <= 64; i++) {
			strSpChar.append((char) i);
		}
		for (int i = 91; i <= 96; i++) {
			strSpChar.append((char) i);
		}
		for (int i = 123; i <= 126; i++) {
			strSpChar.append((char) i);
		}

		char[] specialChars = strSpChar.toString().toCharArray();
		char[] allChars = null;

		if (special >= 0) {
			allChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ`~!@#$%^&*()-_=+[{]}\\|;:'\",<.>/?".toCharArray();
		} else {
			allChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
		}

		// Create ArrayList

		int[] listForLengthOfPassword = { numeric, lCase, uCase, special, other };
		List finalSecretWordList = new ArrayList();

		String tempSecretWord = new String();
		char ch = ' ';

		SecureRandom r = new SecureRandom();
		for (int t = 0; t < listForLengthOfPassword.length; t++) {
			for (int z = 0; z < listForLengthOfPassword[t]; z++) {

				switch (t) {
				case 0:
					ch = numberChars[(int) (numberChars.length * r.nextDouble())];
					break;
				case 1:
					ch = lowerChars[(int) (lowerChars.length * r.nextDouble())];
					break;
				case 2:
					ch = upperChars[(int) (upperChars.length * r.nextDouble())];
					break;
				case 3:
					ch = specialChars[(int) (specialChars.length * r.nextDouble())];
					break;
				case 4:
					ch = allChars[(int) (allChars.length * r.nextDouble())];
					break;
				}

				// 'N' or 'n' means no character may appear twice
				if (allowDuplicate == 'N' || allowDuplicate == 'n') {
					tempSecretWord = "";

					for (int s = 0; s < finalSecretWordList.size(); s++) {

						tempSecretWord += finalSecretWordList.get(s);
					}
					if (tempSecretWord.indexOf(ch) >= 0) {
						char[] pool = t == 0 ? numberChars : t == 1 ? lowerChars : t == 2 ? upperChars : t == 3 ? specialChars : allChars;
						if (!hasUnusedChar(pool, tempSecretWord))
							throw new IllegalArgumentException("Not enough distinct characters for the requested password");
						z = z - 1;
						continue;
					}
				}

				finalSecretWordList.add(new Character(ch));
			}
		}
		r = null;
		// generated string into output variable
		String secretWord = new String();
		Collections.shuffle(finalSecretWordList);
		for (int s = 0; s < finalSecretWordList.size(); s++)
			secretWord += finalSecretWordList.get(s);

		return secretWord;
	}

	private static boolean hasUnusedChar(char[] pool, String used) {
		for (char c : pool) {
			if (used.indexOf(c) < 0)
				return true;
		}
		return false;
	}

	/** Function to get Password Policy Property
	 * @param dbStatus
	 * @param passwordLen
	 * @param minSpCharCount
	 * @param minNuCharCount
	 * @param minLCCharCount
	 * @param minUCCharCount
	 * @param repeatCharPasswordFlag
	 * @param maxPasswordLen
	 * @return int
	 */
	public int getPasswordPolicyProperty(int dbStatus, int passwordLen, int minSpCharCount, int minNuCharCount, int minLCCharCount, int minUCCharCount, boolean repeatCharPasswordFlag,
			int maxPasswordLen) {
		int tempCount = 0;
		switch (dbStatus) {
		case -50211:
			tempCount = passwordLen;
			break;
		case -50224:
			tempCount = minSpCharCount;
			break;
		case -50255:
			tempCount = minNuCharCount;
			break;
		case -50257:
			tempCount = minLCCharCount;
			break;
		case -50259:
			tempCount = minUCCharCount;
			break;
		case -50270:
			tempCount = maxPasswordLen;
			break;
		default:
			break;
		}

		return tempCount;
	}

}
