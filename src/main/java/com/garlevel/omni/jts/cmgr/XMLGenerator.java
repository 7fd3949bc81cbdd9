/*
 * Builds XML response text as strings. createOutputFile opens a <name_Output> root holding an
 * Option or AdminOption element, the write methods wrap single values in elements, and
 * closeOutputFile ends the root, so callers concatenate them in that order. writeError runs that
 * sequence itself to produce a complete Exception response, and writeFile saves a finished string
 * under a Temp folder in the working directory.
 */
package com.garlevel.omni.jts.cmgr;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;

/**
 * The XMLGenerator Class provides the generic functionality to create Output
 * XML for the CM Class.
 */
public class XMLGenerator {

    /**
     * The root stays open; the caller must later append closeOutputFile with the same transName.
     */
    public String createOutputFile(String transName) {
        StringBuilder pString = new StringBuilder(50);

        pString.append("<?xml version=\"1.0\"?>\n");
        pString.append("<" + transName + "_Output>\n");
        pString.append("<Option>" + transName + "</Option>\n");
        return pString.toString();
    }

    /**
     * Only 'A' gives the admin header; any other chr returns an empty string.
     */
    public String createOutputFile(String transName, char chr) {
        StringBuilder pString = new StringBuilder(50);

        if (chr == 'A') {
            pString.append("<?xml version=\"1.0\"?>\n");
            pString.append("<" + transName + "_Output>\n");
            pString.append("<AdminOption>" + transName + "</AdminOption>\n");
            return pString.toString();
        } else {
            return "";
        }
    }

    public String closeOutputFile(String transName) {
        StringBuilder pString = new StringBuilder(15);
        pString.append("</" + transName + "_Output>\n");
        return pString.toString();
    }

    /**
     * Writes to <user.dir>/Temp/<transName>_o.XML, replacing any earlier file of that name, using
     * the platform default charset. Failures are logged, not thrown.
     */
    public void writeFile(String ProcessString, String transName) {
        try {
            String TempFolder = "Temp";
            StringBuilder strFilePath = new StringBuilder();
            strFilePath.append(System.getProperty("user.dir"));
            File dir = new File(strFilePath.toString(), TempFolder);
            // mkdir creates only the last directory, the Temp folder itself.
            if (!dir.exists()) {
                dir.mkdir();
            }
            strFilePath.append(File.separatorChar).append(TempFolder);
            strFilePath.append(File.separatorChar).append(transName);
            strFilePath.append("_o.XML");
            FileWriter fileWriter = new FileWriter(strFilePath.toString());
            fileWriter.write(ProcessString);
            fileWriter.flush();
            fileWriter.close();
            fileWriter = null;
        } catch (Exception e) {
            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
        }
    }

    /**
     * A null value omits the element entirely by returning ""; otherwise the value is trimmed, and
     * an empty value gives an empty element such as <A></A>.
     */
    public String writeValueOf(String valueOf, String value) {
        StringBuilder pString = new StringBuilder();
        if (value != null) {
            pString.append("<");
            pString.append(valueOf);
            pString.append(">");
            pString.append(value.trim());
            pString.append("</");
            pString.append(valueOf);
            pString.append(">");
        }
        return pString.toString();
    }

    /**
     * The value is written untrimmed only when Type is "Binary" in any case; any other Type yields
     * an empty element.
     */
    public String writeValueOf(String valueOf, String value, String Type) {
        StringBuilder pString = new StringBuilder();
        if (value != null) {
            pString.append("<");
            pString.append(valueOf);
            pString.append(">");
            if (Type.equalsIgnoreCase("Binary")) {
                pString.append(value);
            }
            pString.append("</");
            pString.append(valueOf);
            pString.append(">");
        }
        return pString.toString();
    }

    /**
     * Like writeValueOf but keeps the value's surrounding whitespace.
     */
    public String writeValue(String valueOf, String value) {
        StringBuilder pString = new StringBuilder();
        if (value != null) {
            pString.append("<");
            pString.append(valueOf);
            pString.append(">");
            pString.append(value);
            pString.append("</");
            pString.append(valueOf);
            pString.append(">");
        }
        return pString.toString();
    }

    /**
     * Rounds a decimal string to about 15 significant digits using half-even rounding, then cuts
     * a result with a decimal point to at most 15+sign+k+1 chars. The exponent part shifts how many decimals are kept. For
     * "1.5", r is 1, the value stays "1.5", and the length cap of 17 leaves it whole.
     */
    public String getfloatValue(String value) {
        StringBuilder pString = new StringBuilder();
        if (value != null) {
            int sign = value.indexOf("-");
            // sign ends up 1 when a "-" appears anywhere or a "+" leads the string, and 0
            // otherwise.
            sign = (sign == -1) ? (value.indexOf("+")) : 0;
            int i = value.length();
            int k = value.indexOf(".");
            int e = value.toLowerCase().indexOf("e");
            // The exponent digits start one character after "e", or two when a "+" follows it. For
            // "1.5e3" e becomes 3.
            e = (e > 0) ? (((value.toLowerCase().indexOf("+", e) > 0)) ? (e + 2) : (e + 1)) : 0;
            e = (e > 0) ? Integer.parseInt(value.substring(e, i)) : 0;
            sign = (sign > 0) ? (0) : (sign + 1);
            // r is the count of decimals kept: up to 15+sign-k for long values, or all the
            // existing decimals for short ones. It is 0 when there is no point or the point sits
            // at position 16 or later. For "3.14159265358979323" r is 14, giving
            // "3.14159265358979".
            int r = (((k >= 0 && k < 16) && i > 16) ? (15 + sign - k) : (((k >= 0 && k < 16) && i <= 16) ? ((i - 1) - k) : 0));
            // A positive exponent uses up decimals. For "1.5e3" r falls from 3 to 0 and BigDecimal
            // prints "1500".
            r = (r <= e) ? (0) : ((e + k > 15) ? 0 : (r - e));
            value = (r >= 0) ? (new BigDecimal(value).setScale(r, BigDecimal.ROUND_HALF_EVEN).toString()) : value;
            i = value.length();
            k = ((k >= 0) && ((k + e) < 15)) ? 0 : -1;
            // The cut applies only to results with a decimal point; integers such as "1500" pass
            // whole.
            i = ((i < (15 + sign + k + 1)) || (value.indexOf(".") < 0)) ? i : (15 + sign + k + 1);
            pString.append(value.substring(0, i));
        }
        return pString.toString();
    }

    /**
     * Like writeValue, with the value normalised by getfloatValue; a null value omits the element.
     */
    public String writefloatValue(String valueOf, String value) {
        StringBuilder pString = new StringBuilder();
        if (value != null) {
            pString.append("<");
            pString.append(valueOf);
            pString.append(">");
            pString.append(getfloatValue(value));
            pString.append("</");
            pString.append(valueOf);
            pString.append(">");
        }
        return pString.toString();
    }

    /**
     * Produces a full response with MainCode, TypeOfError and Subject, and adds SubErrorCode and
     * Description only when subErrorCode is non-zero. String.valueOf turns a null message into the
     * text "null", so those elements always appear.
     */
    public String writeError(String txnName, int mainErrorCode, int subErrorCode, String typeOfError,
            String errorMessage, String errorDescription) {
        StringBuilder strOutputBuffer = new StringBuilder();
        try {
            strOutputBuffer.append(createOutputFile(txnName));
            strOutputBuffer.append("<Exception>");
            strOutputBuffer.append(writeValueOf("MainCode", String.valueOf(mainErrorCode)));
            if (subErrorCode != 0) {
                strOutputBuffer.append(writeValueOf("SubErrorCode", String.valueOf(subErrorCode)));
            }
            strOutputBuffer.append(writeValueOf("TypeOfError", String.valueOf(typeOfError)));
            strOutputBuffer.append(writeValueOf("Subject", String.valueOf(errorMessage)));
            if (subErrorCode != 0) {
                strOutputBuffer.append(writeValueOf("Description", String.valueOf(errorDescription)));
            }
            strOutputBuffer.append("</Exception>");
            strOutputBuffer.append(closeOutputFile(txnName));
        } catch (Exception e) {
            // On failure the error is logged and whatever was built so far is returned.
            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
        }
        return strOutputBuffer.toString();
    }
}
