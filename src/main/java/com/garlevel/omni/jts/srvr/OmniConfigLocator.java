/*
 * Resolves named filesystem locations from an XML file kept in the directory of the jar or class
 * folder this class was loaded from. loadProperty finds that directory from the code source URL
 * and reads the whole file. It passes each Location element to setConfigPath, which stores a
 * canonical path in a shared static table keyed by upper-cased name. getLocation loads lazily on
 * first use and converts separators for the platform. Loading runs once; setConfigXML rewrites the
 * file but does not refresh the table.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public final class OmniConfigLocator {

    static final String PROPS_PATH = "Omni_Configurations.xml";
    private static boolean status_OmniConfigLocator = false;
    private static boolean status_OmniLogsLocator = false;
    /**
     * Volatile so the unsynchronized check in getLocation sees the flag set inside the
     * synchronized loader.
     */
    private static volatile boolean status_loadproperty = false;
    /**
     * Maps trimmed, upper-cased location names to trimmed canonical paths; it is created fresh on
     * each load before any entry is parsed.
     */
    private static java.util.Hashtable hproptable;
    static String file_Path;
    static java.net.URL file_Url;

    private OmniConfigLocator() {
        status_OmniConfigLocator = false;
        status_OmniLogsLocator = false;
        status_loadproperty = false;
    }

    /**
     * The holder class is initialised on the first getInstance call, which runs the constructor
     * and clears the static flags at that moment.
     */
    private static class ConfigInstanceHolder {

        private final static OmniConfigLocator CONFIG_INSTANCE = new OmniConfigLocator();
    }

    public static OmniConfigLocator getInstance() {
        return ConfigInstanceHolder.CONFIG_INSTANCE;
    }

    public static synchronized void loadProperty() {
        // The flag is set after this block even when the file is missing or parsing fails, so a
        // failed load is never retried and the table may stay null.
        if (!status_loadproperty) {
            java.net.URL url = OmniConfigLocator.class.getProtectionDomain().getCodeSource().getLocation();

            try {
                String path = java.net.URLDecoder.decode(url.getPath(), "UTF-8");
                if (path.indexOf("file:") != -1) {
                    path = path.substring(path.indexOf("file:") + ("file:").length());
                }
                if (path.indexOf(".jar") != -1) {
                    // Cutting just after ".jar" turns a location inside a jar into the jar file
                    // path, and the folder part is then kept up to the last slash, e.g.
                    // /opt/app/lib/omni.jar gives /opt/app/lib/.
                    path = path.substring(0, path.indexOf(".jar") + (".jar").length());
                }
                if (File.separatorChar == '/') {
                    file_Path = path.substring(0, path.lastIndexOf('/') + 1);
                } else {
                    // A Windows URL path has a slash before the drive, e.g. /C:/app/lib/omni.jar,
                    // so starting at index 1 gives C:/app/lib/.
                    file_Path = path.substring(1, path.lastIndexOf('/') + 1);
                }
            } catch (java.io.UnsupportedEncodingException uex) {
                DatabaseTransactionServer.writeErrorLog("", null, "", uex);
            }

            StringBuilder prop_PathXML = new StringBuilder();

            File file = new File(file_Path + PROPS_PATH);
            if (file.exists()) {

                try {
                    file_Url = new java.net.URL("File:///" + file_Path + PROPS_PATH);
                    java.net.URLConnection con = file_Url.openConnection();
                    con.setDoInput(true);
                    InputStream conIS = con.getInputStream();
                    InputStreamReader isReader = new InputStreamReader(conIS);
                    BufferedReader br = new BufferedReader(isReader);
                    String line = null;

                    while ((line = br.readLine()) != null) {
                        prop_PathXML.append(line);
                    }

                    conIS.close();

                    XMLParser toparse = new XMLParser(prop_PathXML.toString());
                    hproptable = new Hashtable();
                    int noofpaths = toparse.getNoOfFields("Location");
                    String strpath;

                    // The parser is read in order: one first-value call, then noofpaths minus one
                    // next-value calls, so three Location elements give one first call and two
                    // next calls.
                    strpath = toparse.getFirstValueOf("Location");
                    setConfigPath(strpath);
                    while (noofpaths > 1) {
                        strpath = toparse.getNextValueOf("Location");
                        setConfigPath(strpath);
                        noofpaths--;
                    }

                } catch (java.io.IOException ex) {
                    DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
                } catch (java.lang.Exception exp) {
                    DatabaseTransactionServer.writeErrorLog(null, null, "", exp);
                }

            } else {
                DatabaseTransactionServer.writeErrorLog(null, null, file_Path + PROPS_PATH + " does not exist", null);
            }
        }

        status_loadproperty = true;

    }

    public String getLocation(String propname) {
        if (!status_loadproperty) {
            loadProperty();
        }

        String str = "";

        if (hproptable != null) {
            // Lookup normalises the name the same way keys were stored; an unknown name yields
            // null, which setFileSeprator turns into "".
            str = (String) hproptable.get(propname.trim().toUpperCase(java.util.Locale.ENGLISH));
            str = setFileSeprator(str);
        }

        return str;
    }

    private static synchronized void setConfigPath(String strprop) {
        // After loading finishes, calls are ignored, so only loadProperty's own pass fills the
        // table.
        if (!status_loadproperty) {
            XMLParser tparser = new XMLParser(strprop);

            String propName = tparser.getValueOf("Name");
            String propPath = tparser.getValueOf("Path");
            String custProp = tparser.getValueOf("CustomProperty");

            if (custProp != null && custProp.length() > 0) {
                // The system property's value is appended as a subfolder, e.g. Path /data with
                // value tenant1 gives /data/tenant1 before canonicalisation.
                propPath = propPath + File.separator + System.getProperty(custProp);
            }

            try {
                propPath = new java.io.File(propPath).getCanonicalPath();

                // Only an Omni_Config_Location entry with a non-empty path sets the flag getStatus
                // reports; the logs flag depends on the name alone.
                if ((propPath != null) && !"".equals(propPath) && "Omni_Config_Location".equals(propName)) {

                    status_OmniConfigLocator = true;
                }

                if ("Omni_Logs_Location".equals(propName)) {
                    status_OmniLogsLocator = true;
                }
                hproptable.put(propName.trim().toUpperCase(java.util.Locale.ENGLISH), propPath.trim());
            } catch (NoSuchElementException | IOException exp) {
                DatabaseTransactionServer.writeErrorLog(null, null, "Location Name or Path not found", null);
                DatabaseTransactionServer.writeErrorLog(null, null, "", exp);
            }
        }

    }

    public boolean getStatus() {
        return status_OmniConfigLocator;
    }

    public String setFileSeprator(String file_path) {
        String replacementStr = null;
        if (File.separatorChar == '/') {
            replacementStr = "" + File.separatorChar;
        } else {
            // On Windows the replacement is an escaped backslash because replaceAll treats a
            // backslash in the replacement text as an escape.
            replacementStr = "\\" + File.separatorChar;
        }
        if (file_path != null && !"".equals(file_path)) {
            file_path = file_path.replaceAll("//", replacementStr);
            file_path = file_path.replaceAll("/", replacementStr);
            // The regex written here matches one literal backslash.
            file_path = file_path.replaceAll("\\\\", replacementStr);
            return file_path;
        }

        return "";
    }

    /**
     * Overwrites the file as UTF-8 in file_Path, which only loadProperty sets, so loading must
     * have run first; the table keeps the old values.
     */
    public static synchronized void setConfigXML(String NewConfigXML) throws java.io.IOException, java.io.FileNotFoundException {
        StringBuffer buf1 = new StringBuffer(NewConfigXML);
        FileOutputStream fout;
        fout = new FileOutputStream(file_Path + OmniConfigLocator.PROPS_PATH);

        fout.write(NewConfigXML.getBytes("UTF-8"));
        fout.flush();
        fout.close();
        fout = null;

    }

    public String getCommonLocation(String propname) {
        return getLocation(propname);
    }

    public static boolean getStatusOmniLogsLocator() {
        return status_OmniLogsLocator;
    }

}
