/*
 * Loads the system message bundle from JTSSystemMessages.properties in an ngdbini folder and
 * exposes its entries as key–value rows to ListResourceBundle. The folder is relative to the
 * working directory unless the config locator reports a configured location. JTSSQLError looks up
 * its message keys in this bundle.
 */
package com.garlevel.omni.jts.excp;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.ListResourceBundle;
import java.util.Set;

public class JTSSystemMessages extends ListResourceBundle {
    static Object[][] contents = null;

    static {
        try {
            NGProperties p = new NGProperties();
            OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
            FileInputStream is;
            if(!configInstance.getStatus())
                is =  new FileInputStream("ngdbini"+File.separator+"JTSSystemMessages.properties");
            else
                is = new FileInputStream(configInstance.getLocation("Omni_Config_Location")+File.separator+"ngdbini"+File.separator+"JTSSystemMessages.properties");
            p.load(is);
            Set keySet = p.keySet();
            // Sized to the number of properties; each row holds a key in column 0 and its value in
            // column 1.
            contents = new Object[keySet.size()][2];
            Iterator ie = keySet.iterator();
            String key = null;
            String abc = new String();
            abc = "";
            int i = 0;
            while (ie.hasNext()) {
                key = (String) ie.next();
                contents[i][0] = key;
                contents[i++][1] = p.getProperty(key);
            }
        } catch (IOException ioex) {
            // Failures to open or read the file are only logged, and contents then stays null.
            DatabaseTransactionServer.writeErrorLog(null, null, "", ioex);
        }
    }
	public JTSSystemMessages() {
	}

	public Object[][] getContents() {
		return contents;
    }
}
