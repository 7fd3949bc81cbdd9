/*
 * Builds the Thai message bundle once, in a static initialiser, from JTSMessages_th.properties and
 * turns each property into a key–value row that ListResourceBundle reads through getContents. The
 * file is read from an ngdbini folder relative to the working directory, unless the config locator
 * reports a status, in which case the folder sits under the Omni_Config_Location path.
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

public class JTSMessages_th extends ListResourceBundle {

    static Object[][] contents = null;

    static {
        try

        {
            NGProperties p = new NGProperties();
            OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
            FileInputStream is;
			if(!configInstance.getStatus())
                is =  new FileInputStream("ngdbini"+File.separator+"JTSMessages_th.properties");
            else
                is = new FileInputStream(configInstance.getLocation("Omni_Config_Location")+File.separator+"ngdbini"+File.separator+"JTSMessages_th.properties");
            p.load(is);
            Set keySet = p.keySet();
            // One row per property: column 0 holds the key and column 1 its value, in the key
            // set's iteration order.
            contents = new Object[keySet.size()][2];
            Iterator ie = keySet.iterator();
            String key = null;
            int i = 0;
            while (ie.hasNext()) {
                key = (String) ie.next();
                contents[i][0] = key;
                contents[i++][1] = p.getProperty(key);
            }
        } catch (IOException ioex) {
            // A failure to open or read the file is only logged, so contents then stays null.
            DatabaseTransactionServer.writeErrorLog(null, null, "", ioex);
        }
    }

    public JTSMessages_th() {
    }

    public Object[][] getContents() {
        return contents;
    }
}
