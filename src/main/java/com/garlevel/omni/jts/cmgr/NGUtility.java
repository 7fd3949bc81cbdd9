/*
 * Static helpers cover wrapping a string into chunks, repeated substring replacement, turning a
 * wildcard pattern into LIKE syntax, MIME base64 encoding and decoding, appending to a log file,
 * and formatting millisecond durations and byte counts. The instance methods form a separate
 * group. GetRemainder factors integers into pairs of marker characters through GetAsciiValue and
 * GetEncodedStr, and CompareString checks a string against that output. Validate and
 * GetIntFromString multiply back the factors that compareChar reads from such pairs. Only
 * generateLog touches outside state, through a file and the server's error log.
 */
package com.garlevel.omni.jts.cmgr;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Stack;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

/**
 * This class provides general utility functions that can be used in the
 * application.
 */
public class NGUtility {

    public NGUtility() {
    }

    /**
     * Returns strList with a "·" separator between chunks. With no breakFactor it cuts fixed
     * pieces, so "abcdefg" with breakLength 3 gives "abc·def·g". With a breakFactor it splits
     * after each delimiter and packs pieces into a line until the next piece would push it past
     * breakLength. For example, "ab,cd,ef" with 4 and "," gives "ab,·cd,ef".
     */
    public static String getList(String strList, int breakLength,
            String breakFactor) {
        StringBuilder strReturn = new StringBuilder();

        int iLength = strList.length();
        int iStart = 0, iEnd = breakLength;

        // A null or empty breakFactor selects fixed-width mode.
        if (breakFactor == null || breakFactor.equals("")) {
            while (iLength > breakLength) {
                strReturn.append(strList.substring(iStart, iEnd));
                strReturn.append("·");
                iLength = iLength - breakLength;
                iStart = iEnd;
                iEnd = iEnd + breakLength;
            }
            strReturn.append(strList.substring(iStart));
        } else {
            StringBuilder sbLocal = new StringBuilder();
            String strLocal = new String();
            // This loop ends through the break when no delimiter remains; iLength is only
            // bookkeeping here.
            while (iLength >= 0) {
                iEnd = strList.indexOf(breakFactor, iStart);
                if (iEnd == -1) {
                    sbLocal.append(strList.substring(iStart));
                    strReturn.append(sbLocal);
                    break;
                }

                // Each piece runs up to and including the first character of the delimiter.
                strLocal = strList.substring(iStart, iEnd + 1);

                // An overflowing line is closed with the separator and a new line starts with the
                // piece, so a single piece longer than breakLength is still kept whole.
                if (strLocal.length() + sbLocal.length() > breakLength) {
                    sbLocal.append("·");
                    strReturn.append(sbLocal);

                    sbLocal = new StringBuilder(strLocal);
                } else {
                    sbLocal.append(strLocal);
                }

                iLength = iLength - (iEnd - iStart + 1);
                iStart = iEnd + 1;
            }
        }

        return strReturn.toString();
    }

    /**
     * Replaces every occurrence, resuming each search just past the inserted text so the
     * replacement is not rescanned. For "a.b.c" with "." replaced by "--" this gives "a--b--c".
     * Any runtime exception, such as one from a null argument, is rethrown as JTSException with
     * code 1.
     */
    public static String replace(String strSource, String strReplaceTo,
            String strReplaceBy) throws JTSException {
        StringBuilder sbTempBuff = null;
        try {

            // The update step rebuilds strSource before searching, so the next index is found in
            // the new string, starting at iPosition plus the replacement length.
            for (int iPosition = strSource.indexOf(strReplaceTo); iPosition != -1; strSource = sbTempBuff
                    .toString(), iPosition = strSource
                    .indexOf(strReplaceTo, strReplaceBy.length() + iPosition)) {

                sbTempBuff = new StringBuilder(strSource.substring(0,
                        iPosition));
                sbTempBuff.append(strReplaceBy);
                sbTempBuff.append(strSource.substring(iPosition
                        + strReplaceTo.length()));

            }
            return strSource;
        } catch (Exception excep) {
            throw new JTSException(1, excep.getMessage());
        }
    }

    /**
     * Turns a pattern using * and ? into a bracket-escaped LIKE pattern; null or empty input gives
     * "". For "a_b*" the result is "a[_]b%".
     */
    public static String convertToSQLString(String strConvertTo)
            throws JTSException {
        String strReturn = "";
        if (strConvertTo == null || strConvertTo.equals(""))
            return "";

        // "[" is escaped first so the brackets added by the next steps are not escaped again.
        // Literal "_" and "%" are bracketed before "?" and "*" produce new ones.
        strConvertTo = replace(strConvertTo, "[", "[[]");
        strConvertTo = replace(strConvertTo, "_", "[_]");
        strConvertTo = replace(strConvertTo, "%", "[%]");
        strConvertTo = replace(strConvertTo, "?", "_");
        strConvertTo = replace(strConvertTo, "*", "%");

        strReturn = strConvertTo;

        return strReturn;
    }

    /**
     * Base64-encodes the string's bytes in the platform default charset through a JavaMail encoder
     * that writes into memory. Any exception yields an empty string.
     */
    public static String encode(String dataToEncode) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            OutputStream os1 = MimeUtility.encode(os, "base64");
            int size = dataToEncode.length();
            byte data[] = new byte[size];

            data = dataToEncode.getBytes();
            os1.write(data, 0, data.length);
            os1.flush();
            // The encoder is closed before the buffer is read so its final output is written out.
            os1.close();

            String returnData = os.toString();
            os.close();
            return returnData;
        } catch (MessagingException e) {
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Base64-decodes through MimeUtility and reads the decoded chunks back into the same array at
     * advancing offsets, turning each chunk into a String. Any exception yields an empty string.
     */
    public static String decode(String dataToDecode) {
        try {
            int size = dataToDecode.length();
            byte data[] = new byte[size];

            data = dataToDecode.getBytes();
            BufferedInputStream is = new BufferedInputStream(
                    new ByteArrayInputStream(data, 0, size));
            InputStream is1 = MimeUtility.decode(is, "base64");
            int off = 0;
            int in;

            StringBuilder buff = new StringBuilder();
            while ((in = is1.read(data, off, size)) != -1) {
                buff.append(new String(data, off, in));
                off += in;
                size -= in;
            }
            is1.close();
            is.close();
            return buff.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * This function appends any data passed in string to the given log file.
     */
    public static void generateLog(String fileName, String dataToDump) {
        try {
            File f1 = new File(fileName);
            // Mode "rw" creates the file if it is absent; seeking to its length makes the write an
            // append.
            RandomAccessFile logFile = new RandomAccessFile(f1, "rw");
            logFile.seek(logFile.length());
            logFile.write(dataToDump.getBytes());
            logFile.close();
        } catch (IOException e) {
            // IO failures go to the server error log instead of reaching the caller.
            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
        }
    }

    /**
     * Factors iNumber by trial division with divisors 2 to 59 and appends one character pair per
     * factor found. For 12 it finds 2, 2 and 3, so it produces three pairs. Values of 1 or less
     * give an empty string, and a leftover cofactor with no divisor in range adds nothing.
     */
    private String GetEncodedStr(int iNumber) {
        Stack stStack = new Stack();
        StringBuilder sbEncodedStr = new StringBuilder();
        if (iNumber > 1) {
            for (int i = 2; i <= 59; i++) {
                if (iNumber % i == 0) {
                    iNumber = iNumber / i;
                    stStack.push(new Integer(i));
                    sbEncodedStr.append(GetAsciiValue(stStack));
                    // retry the same divisor in the next iteration
                    i--;
                }
            }
        }
        stStack = null;
        return sbEncodedStr.toString();
    }

    /**
     * Walks the whole stack but keeps only the last element, so the pair reflects the most
     * recently pushed value p: char 192+p followed by char 176+p.
     */
    private String GetAsciiValue(Stack sTack) {
        int p;
        char x = 0, x1 = 0;
        for (Enumeration e = sTack.elements(); e.hasMoreElements();) {
            p = (Integer) e.nextElement();
            x = (char) (192 + p);
            x1 = (char) (176 + p);
        }
        return String.valueOf(x) + String.valueOf(x1);
    }

    /**
     * Builds the code that CompareString checks. It takes o modulo 53, turns up to five factors of
     * that into pairs, pads with pairs for 1 to reach five, and then appends GetEncodedStr(p1).
     * For o = 12 it gives pairs for 2, 2 and 3, plus two pairs for 1.
     */
    private String GetRemainder(int o, int p1) {
        StringBuilder sbAsciiValue = new StringBuilder();
        String e = new String();
        Stack stStack = new Stack();
        int f = o % 53;
        int p = 0;
        int g;
        for (g = 2; g <= 59; g++) {
            // For f = 0 every test passes, so p alone stops it after five pairs for 2; g-- retries
            // the same divisor.
            if (f % g == 0 && p < 5) {
                f = f / g;
                stStack.push(new Integer(g));
                sbAsciiValue.append(GetAsciiValue(stStack));
                p++;
                g--;
            }
        }
        int cap = stStack.size();
        // When no factor was found, for example when f is 1, the size is 0 and cap becomes 5, so
        // the padding loop is skipped and no pairs are added.
        if (cap != 5) {
            cap = 5 - cap;
        }
        while (cap > 0 && cap != 5) {
            stStack.push(new Integer(1));
            sbAsciiValue.append(GetAsciiValue(stStack));
            cap--;
        }
        stStack = null;
        return sbAsciiValue.toString().trim() + GetEncodedStr(p1).trim();
    }

    /**
     * Returns the product of compareChar over consecutive pairs, so the pairs for 2, 2 and 3 give
     * back 12. It returns -1 below two characters, -2 for odd length, and 0 if any pair is
     * mismatched.
     */
    private int GetIntFromString(String strComp) {
        int len = strComp.length();
        int j = 0, l = 1, k1 = 1;
        char charLen, charLen1;

        if (len < 2) {
            return -1;
        }
        if (len % 2 != 0) {
            return -2;
        }

        for (int k = 0; k < len / 2; k++) {
            charLen = strComp.charAt(j);
            charLen1 = strComp.charAt(j + 1);
            j += 2;
            k1 = compareChar(charLen, charLen1);
            l = k1 * l;
        }
        return l;

    }

    /**
     * A pair matches only when both characters carry the same p at their offsets; a return of 0
     * zeroes the product in callers.
     */
    private int compareChar(char c1, char c2) {
        int firstVal = c1 - 192;
        int secondVal = c2 - 176;
        if (firstVal == (secondVal)) {
            return firstVal;
        }
        return 0;

    }

    /**
     * Works like GetIntFromString but skips the first ten characters, the length of GetRemainder's
     * five pairs. A code built with p1 = 12 thus yields 12. It returns -1 for fewer than 11
     * characters and -2 for an odd remainder.
     */
    public int Validate(String strComp) {

        int len = strComp.length();
        int j = 0;
        int l = 1;
        int k1 = 1;
        char charLen, charLen1;
        if (len < 11) {
            return -1;
        }
        String str = strComp.substring(10, len);
        int len1 = str.length();
        if (len1 % 2 != 0) {
            return -2;
        }

        for (int k = 0; k < len1 / 2; k++) {
            charLen = str.charAt(j);
            charLen1 = str.charAt(j + 1);

            j += 2;
            k1 = compareChar(charLen, charLen1);
            l = k1 * l;
        }

        return l;

    }

    // Compares the code generated from the two integers with the code string
    // to be tested; returns 1 on a match, otherwise 0.
    public int CompareString(int i1, int j1, String str) {
        int ireturn = 0;
        if (str != null) {
            // str must equal the generated code exactly, padding pairs included.
            if (GetRemainder(i1, j1).equals(str)) {
                ireturn = 1;
            }
        }
        return ireturn;
    }

    /**
     * Formats milliseconds as hours:minutes:seconds with each part padded to two digits. Leftover
     * milliseconds are dropped and hours may exceed two digits; 3723000 gives "01:02:03". Null or
     * empty input gives ""; non-numeric text throws NumberFormatException.
     */
    public static String convertDuration(String metaDataFieldValue) {
        StringBuilder metaDataValueString = new StringBuilder("");
        if (!isNullOrBlankString(metaDataFieldValue)) {
            int second = 1000;
            int minute = 60 * second;
            int hour = 60 * minute;
            long time = 0;
            long metaDataValue = Long.parseLong(metaDataFieldValue);
            time = metaDataValue / hour;
            // NoOfDigit(0) is 0, so zero is also padded and prints "00".
            if (NoOfDigit(time) <= 1) {
                metaDataValueString.append("0" + time).append(":");
            } else {
                metaDataValueString.append(time).append(":");
            }
            metaDataValue = metaDataValue % hour;
            time = metaDataValue / minute;
            if (NoOfDigit(time) <= 1) {
                metaDataValueString.append("0" + time).append(":");
            } else {
                metaDataValueString.append(time).append(":");
            }
            metaDataValue = metaDataValue % minute;
            time = metaDataValue / second;
            if (NoOfDigit(time) <= 1) {
                metaDataValueString.append("0" + time);
            } else {
                metaDataValueString.append(time);
            }
        }
        return metaDataValueString.toString();
    }

    /**
     * Counts decimal digits by repeated division by ten. It returns 0 for 0, and because division
     * truncates toward zero the sign is ignored, so -45 gives 2.
     */
    public static int NoOfDigit(long number) {
        long copyNumber = number;
        int count = 0;
        while (copyNumber != 0) {
            copyNumber = copyNumber / 10;
            count++;
        }
        return count;
    }

    /**
     * Only null or "" count as blank; a whitespace-only string returns false.
     */
    public static boolean isNullOrBlankString(String s) {
        if (s == null || "".equals(s)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses a byte count and prints it with two decimals in the largest unit whose value exceeds
     * 1; m, g and t hold the KB, MB and GB values. The thresholds are strict, so 1024 gives
     * "1024.00 B", while 1536 gives "1.50 KB".
     */
    public static String getDocumentSizeinReadableFormat(
            String documentSize) {
        String docSize = "";
        long size = Long.parseLong(documentSize);
        double m = size / (1024.0), g = size / (1024.0 * 1024), t = size / (1024.0 * 1024 * 1024);
        //size is treated in bytes here

        DecimalFormat dec = new DecimalFormat("0.00");

        if (t > 1) {
            docSize = dec.format(t).concat(" GB");
        } else if (g > 1) {
            docSize = dec.format(g).concat(" MB");
        } else if (m > 1) {
            docSize = dec.format(m).concat(" KB");
        } else {
            docSize = dec.format(size).concat(" B");
        }
        return docSize;
    }
}
