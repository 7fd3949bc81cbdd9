/*
 * Loads pt_BR messages once, at class initialization, from a properties file under ngdbini, which
 * sits beneath the configured Omni_Config_Location when one is set, and hands them to
 * ListResourceBundle as key/value rows through getContents.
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

public class JTSMessages_pt_BR extends ListResourceBundle
{
    /**
     * Stays null if the file cannot be read, since it is assigned only after load succeeds.
     */
    static Object[][] contents = null;
    static
    {
        try
        {
            NGProperties p = new NGProperties();
            OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
            FileInputStream is;
            // With no configured location this reads the pt_BR file from ngdbini.
            if(configInstance.getStatus()==false)
                is = new FileInputStream("ngdbini" + File.separator + "JTSMessages_pt_BR.properties");
            else
                is = new FileInputStream(configInstance.getLocation("Omni_Config_Location") + File.separator + "ngdbini" + File.separator + "JTSMessages_pt_BR.properties");
            p.load(is);
            Set keySet = p.keySet();
            // One row per key: a file with three properties yields a 3x2 array, with the key in
            // column 0 and its value in column 1.
            contents = new Object[keySet.size()][2];
            Iterator ie = keySet.iterator();
            String key = null;
            int i = 0;
            while(ie.hasNext())
            {
                key = (String)ie.next();
                contents[i][0] = key;
                // The post-increment advances the row only after both cells are filled.
                contents[i++][1] = p.getProperty(key);
            }
        }
        catch(IOException ioex)
        {
			// The IOException is only logged, so class initialization still completes.
			DatabaseTransactionServer.writeErrorLog(null, null, "", ioex);
        }
    }

    @Override
    public Object[][] getContents()
    {
        return contents;
    }
}
