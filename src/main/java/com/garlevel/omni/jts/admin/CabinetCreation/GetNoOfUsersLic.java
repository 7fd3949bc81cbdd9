/*
 * Reads license limits and attributes out of a CD key without decrypting it. Keys starting "nwgn"
 * are split on dashes, and the field is read from a fixed segment of the text after the prefix
 * through getNewSegmentValue. Other keys use a positional layout: the user count is read by
 * getNoOfUsers, and each other count is read by getSegmentValue, which first drops the last four
 * dash segments. In that layout a count is five letters, each shifted down by 17 character codes
 * to give a digit. Negative sentinels such as -1111, -2222 and -3333 signal a key that cannot be
 * parsed.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

import java.util.Locale;

public class GetNoOfUsersLic {

	public GetNoOfUsersLic() {
	}

	/** This method returns number of Users allowed for that License */
	public int getNoOfUsers(String cdKey) {
		// Null or blank keys return -1111 before any substring is taken.
		if (cdKey == null || cdKey.trim().equals(""))
			return -1111;

		try {
			String cdKeyType = cdKey.substring(0, 4);
			String originalCDKey = cdKey.substring(4);

			if (cdKeyType.equalsIgnoreCase("nwgn")) {
				// In the nwgn format the user count is dash segment 4 of the text after the
				// prefix.
				String strNoOfUsers = getNewSegmentValue(originalCDKey, 4, false);
				return Integer.parseInt(strNoOfUsers);
			} else {
				cdKey = cdKey.toUpperCase(Locale.ENGLISH);
				String fConst = cdKey.substring(0, 4);
				if (!fConst.equalsIgnoreCase("NGOD"))
					return -1111;

				String sConst = cdKey.substring(4, 5);
				int intConst;
				try {
					intConst = Integer.parseInt(sConst);
				} catch (Exception e) {
					return -1111;
				}

				// The fifth character must be a digit from 1 to 9.
				if ((intConst < 1) || (intConst > 9))
					return -1111;

				// The first four characters are letters, so the digit is first found at index 4.
				int posOfsConst = cdKey.indexOf(sConst);
				int posOfa = cdKey.indexOf("A");
				String fValue = cdKey.substring(posOfsConst + 1, posOfa);
				// Each field between markers must be exactly two characters, and only its second
				// character is kept. Passing all the length checks forces A to index 7, B to 10
				// and C to 13, because the fourth field runs from index 14 to the fixed end at 16.
				if (fValue.length() != 2)
					return -1111;
				fValue = fValue.substring(1, 2);

				int posOfb = cdKey.indexOf("B");
				String sValue = cdKey.substring(posOfa + 1, posOfb);
				if (sValue.length() != 2)
					return -1111;
				sValue = sValue.substring(1, 2);

				int posOfc = cdKey.indexOf("C");
				String tValue = cdKey.substring(posOfb + 1, posOfc);
				if (tValue.length() != 2)
					return -1111;
				tValue = tValue.substring(1, 2);

				String forthValue = cdKey.substring(posOfc + 1, 16);
				if (forthValue.length() != 2)
					return -1111;
				forthValue = forthValue.substring(1, 2);

				int posOfd = cdKey.indexOf("D", posOfc);
				int posOfe = cdKey.indexOf("E", posOfd);
				// With C at 13 the sum must be 35; for example D at 16 and E at 19 passes.
				if (posOfd + posOfe != 2 * posOfc + 9)
					return -1111;

				// Six kept characters are concatenated and parsed as the count. A non-digit among
				// them throws NumberFormatException, which this method does not catch.
				String finalString = fValue.trim() + sValue.trim() + tValue.trim() + forthValue.trim()
						+ cdKey.substring(posOfd + 2, posOfd + 3) + cdKey.substring(posOfe + 2, posOfe + 3);
				int noOfusers = Integer.parseInt(finalString);
				// 32767 is reported as -1 instead of its value.
				if (noOfusers == 32767) {
					noOfusers = -1;
				}
				return noOfusers;

			}
		} catch (StringIndexOutOfBoundsException e) {
			// Only index errors are turned into -1111 here.
			return -1111;
		}
	}

	public int GetEvaluation(String cdkey) {
		try {
			String cdKeyType = cdkey.substring(0, 4);
			String originalCDKey = cdkey.substring(4);
			int i, j, k, posOff2;
			char a, b;
			String c = "";

			if (cdKeyType.equalsIgnoreCase("nwgn")) {
				// nwgn keys hold this value as a plain number in segment 3.
				return Integer.parseInt(getNewSegmentValue(originalCDKey, 3, false));
			} else {
				cdkey = cdkey.toUpperCase(Locale.ENGLISH);
				int posOff = cdkey.indexOf("F", 0);
				posOff2 = cdkey.indexOf("-", posOff);

				// An F at 23 must be followed by exactly five characters and then a dash. Any
				// other F position, or no F, gives 0.
				if ((posOff == 23) && (posOff2 - posOff != 6))
					return -1111;

				if (posOff == -1)
					return 0;

				if (posOff != 23)
					return 0;
				String strTraildays = cdkey.substring(posOff + 1, posOff + 6);
				if (strTraildays.equals("AAAAA"))
					return -1111;
				i = 0;
				k = 0;
				// Each letter minus 17 gives an ASCII digit ('A' becomes '0'), so "AABCA" becomes
				// "00120" and parses to 120. "AAAAA" would be 0 and is rejected above.
				for (j = 0; j < 5; j++) {
					a = strTraildays.charAt(j);
					i = a;
					i -= 17;
					b = (char) i;
					c += b;
				}
				return (Integer.parseInt(c));
			}
		} catch (Exception e) {
			return -1111;
		}
	}

	public int GetConUser(String cdkey) {
		String cdKeyType = cdkey.substring(0, 4);
		String originalCDKey = cdkey.substring(4);

		if (cdKeyType.equalsIgnoreCase("nwgn")) {
			// A -2222 or -3333 sentinel from getNewSegmentValue parses to the same negative
			// number, so it passes straight through to the caller.
			return Integer.parseInt(getNewSegmentValue(originalCDKey, 5, false));
		} else
			return getSegmentValue(cdkey, 2);

	}

	public int GetFixedUser(String cdkey) {
		String cdKeyType = cdkey.substring(0, 4);
		String originalCDKey = cdkey.substring(4);

		if (cdKeyType.equalsIgnoreCase("nwgn")) {
			return Integer.parseInt(getNewSegmentValue(originalCDKey, 9, false));
		} else
			return getSegmentValue(cdkey, 3);

	}

	public int GetSTypeUser(String cdkey) {
		String cdKeyType = cdkey.substring(0, 4);
		String originalCDKey = cdkey.substring(4);

		if (cdKeyType.equalsIgnoreCase("nwgn")) {
			return Integer.parseInt(getNewSegmentValue(originalCDKey, 7, false));
		} else
			return getSegmentValue(cdkey, 4);
	}

	public int GetExternalPortalUser(String cdkey) {
		String cdKeyType = cdkey.substring(0, 4);
		String originalCDKey = cdkey.substring(4);

		if (cdKeyType.equalsIgnoreCase("nwgn")) {
			return Integer.parseInt(getNewSegmentValue(originalCDKey, 10, false));
		} else
			return getSegmentValue(cdkey, 5);
	}

	public int GetInternalPortalUser(String cdkey) {
		String cdKeyType = cdkey.substring(0, 4);
		String originalCDKey = cdkey.substring(4);

		if (cdKeyType.equalsIgnoreCase("nwgn")) {
			return Integer.parseInt(getNewSegmentValue(originalCDKey, 12, false));
		} else
			return getSegmentValue(cdkey, 6);
	}

	public int GetDefaultSystemUser(String cdkey) {
		String cdKeyType = cdkey.substring(0, 4);
		String originalCDKey = cdkey.substring(4);

		if (cdKeyType.equalsIgnoreCase("nwgn")) {
			return Integer.parseInt(getNewSegmentValue(originalCDKey, 6, false));
		} else
			return getSegmentValue(cdkey, 7);
	}

	public int GetMaxConcurrentSTypeUser(String cdkey) {
		String cdKeyType = cdkey.substring(0, 4);
		String originalCDKey = cdkey.substring(4);

		if (cdKeyType.equalsIgnoreCase("nwgn")) {
			return Integer.parseInt(getNewSegmentValue(originalCDKey, 8, false));
		} else
			return getSegmentValue(cdkey, 8);
	}

	public int GetMaxConcurrentExtPortalUser(String cdkey) {
		String cdKeyType = cdkey.substring(0, 4);
		String originalCDKey = cdkey.substring(4);

		if (cdKeyType.equalsIgnoreCase("nwgn")) {
			return Integer.parseInt(getNewSegmentValue(originalCDKey, 11, false));
		} else
			return getSegmentValue(cdkey, 9);
	}

	public int GetMaxConcurrentIntPortalUser(String cdkey) {
		String cdKeyType = cdkey.substring(0, 4);
		String originalCDKey = cdkey.substring(4);

		if (cdKeyType.equalsIgnoreCase("nwgn")) {
			return Integer.parseInt(getNewSegmentValue(originalCDKey, 13, false));
		} else
			return getSegmentValue(cdkey, 10);

	}

	public int GetFlexibilityCount(String cdkey) {
		String cdKeyType = cdkey.substring(0, 4);
		String originalCDKey = cdkey.substring(4);

		if (cdKeyType.equalsIgnoreCase("nwgn")) {
			return Integer.parseInt(getNewSegmentValue(originalCDKey, 14, false));
		} else
			return getSegmentValue(cdkey, 11);
	}

	public String getClientName(String cdkey) {
		String cdKeyType = cdkey.substring(0, 4);
		String originalCDKey = cdkey.substring(4);

		if (cdKeyType.equalsIgnoreCase("nwgn")) {
			// True keeps the original case; the numeric getters pass false, which uppercases the
			// key first.
			return getNewSegmentValue(originalCDKey, 15, true);
		} else
			return getNewSegmentValue(cdkey, 12, true);
	}

	public String getApplicationName(String cdkey) {
		String cdKeyType = cdkey.substring(0, 4);
		String originalCDKey = cdkey.substring(4);

		if (cdKeyType.equalsIgnoreCase("nwgn")) {
			return getNewSegmentValue(originalCDKey, 1, true);
		} else
			return getNewSegmentValue(cdkey, 13, true);
	}

	public String getEnvironmentType(String cdkey) {
		String cdKeyType = cdkey.substring(0, 4);
		String originalCDKey = cdkey.substring(4);

		if (cdKeyType.equalsIgnoreCase("nwgn")) {
			return getNewSegmentValue(originalCDKey, 2, true);
		} else
			return getNewSegmentValue(cdkey, 14, true);
	}

	/**
	 * Segment 0 is the text before the first dash, and segment n is the text after the nth dash up
	 * to the next dash or the end. For example, "X-Y-Z" with segment 2 gives "Z".
	 */
	private String getNewSegmentValue(String cdkey, int segmentNo, boolean caseSensitive) {
		if (cdkey == null || cdkey.trim().equals(""))
			return String.valueOf(-2222);

		try {
			if (!caseSensitive) {
				cdkey = cdkey.toUpperCase(Locale.ENGLISH);
			}
			int key = cdkey.indexOf("-");
			if (key < 0) {
				return String.valueOf(-2222);
			}
			if (segmentNo == 0) {
				return (cdkey.substring(0, key));
			}
			String s = cdkey.substring(key + 1, cdkey.length());
			// Runs out of dashes before reaching segmentNo returns -3333.
			for (int i = 1; i < segmentNo; i++) {
				key = s.indexOf("-");
				if (key < 0) {
					return String.valueOf(-3333);
				}
				s = s.substring(key + 1, s.length());
			}
			// The last segment has no trailing dash, so the rest of the string is returned whole.
			int nextIndex = s.indexOf("-");
			String name = null;
			if (nextIndex != -1) {
				name = s.substring(0, nextIndex);
				return name;
			}
			name = s;
			return name;
		} catch (StringIndexOutOfBoundsException e) {
			return String.valueOf(-2222);
		}
	}

	public String getExpiryDate(String cdkey) {
		String cdKeyType = cdkey.substring(0, 4);
		String originalCDKey = cdkey.substring(4);

		if (cdKeyType.equalsIgnoreCase("nwgn")) {
			// Old-format keys keep this value in segment 15 of the text after the prefix.
			return getNewSegmentValue(originalCDKey, 0, false);
		} else
			return getNewSegmentValue(originalCDKey, 15, false);
	}

	/**
	 * returns -3333 if total segments not equal to given Segment value
	 */
	private int getSegmentValue(String cdkey, int segmentNo) {
		// The remaining tail after the chosen segment must be whole five-character groups joined
		// by dashes, up to this many segments in total.
		int maxNoOfSegments = 11;
		int i, j, k, key;
		char a, b;
		String c = "";
		// The last four dash segments are removed first. A key with fewer than four dashes makes
		// substring throw outside the try block.
		int lastIndex = cdkey.lastIndexOf("-");
		cdkey = cdkey.substring(0, lastIndex);
		cdkey = cdkey.substring(0, cdkey.lastIndexOf("-"));
		cdkey = cdkey.substring(0, cdkey.lastIndexOf("-"));
		cdkey = cdkey.substring(0, cdkey.lastIndexOf("-"));

		// Segment 1 is the user count, so it reuses getNoOfUsers on the shortened key.
		if (segmentNo == 1) {
			return getNoOfUsers(cdkey);
		}
		if (cdkey == null || cdkey.trim().equals(""))
			return -2222;

		try {
			cdkey = cdkey.toUpperCase(Locale.ENGLISH);
			key = cdkey.indexOf("-");
			if (key < 0) {
				return -2222;
			}
			String s = cdkey.substring(key + 1, cdkey.length());
			for (i = 1; i < segmentNo; i++) {
				key = s.indexOf("-");
				if (key < 0) {
					return -3333;
				}
				s = s.substring(key + 1, s.length());
			}
			key = s.length();
			boolean flag = false;
			// Accepts tail lengths of 5, 11, 17 and so on. For example, segmentNo 2 with
			// "ABCDE-FGHIJ" (length 11) passes, while a 6-character tail returns -2222.
			for (i = 0; i <= maxNoOfSegments - segmentNo; i++) {
				if (key == 5 + 6 * i) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				return -2222;
			}
			i = 0;
			k = 0;
			// The same 17-code shift as in GetEvaluation turns the first five letters into digits.
			for (j = 0; j < 5; j++) {
				a = s.charAt(j);
				i = a;
				i -= 17;
				b = (char) i;
				c += b;
			}
			return (Integer.parseInt(c));
		} catch (StringIndexOutOfBoundsException e) {
			return -2222;
		}
	}
}
