/*
 * Rotating log writer that writes only when built with debug set to true; otherwise println writes
 * nothing. Rollover works like the other logs here. The limit is getErrorLogSize() times 1024*1024
 * characters, out moves to name_nfile.log when the running count passes it, and nfile wraps to 1
 * after getLogCount() files.
 */
package com.garlevel.omni.jts.srvr;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class OutLog extends PrintStream {

    private PrintStream out = null;
    private String name;
    private int cur_size = 0;
    private long max_size = 5 * 1024;
    private boolean out_log = false;
    private int max_nos = 2;
    private int nfile = 1;

    public OutLog(String str, boolean debug) throws FileNotFoundException {
        // Opening the first file truncates any existing name_1.log, even when logging is off.
        super(new FileOutputStream(str + "_" + 1 + ".log"), true);
        max_size = ServerProperty.getReference().getErrorLogSize();
        out = this;
        name = str;
        cur_size = 0;
        nfile = (nfile >= ServerProperty.getReference().getLogCount()) ? 1 : ++nfile;
        out_log = debug;
        max_size = max_size * 1024 * 1024;
    }

    public void println(String x) {
        if (out_log) {
            if (x != null) {
                cur_size += x.length();
                if (cur_size > max_size) {
                    try {
                        // Flushing before close pushes buffered text into the old file before out
                        // moves to the next one.
                        out.flush();
                        out.close();
                        out = new PrintStream(new FileOutputStream(name + "_" + nfile + ".log"), true);
                        nfile = (nfile >= ServerProperty.getReference().getLogCount()) ? 1 : ++nfile;
                        cur_size = x.length() + 1;
                    } catch (FileNotFoundException e) {
                        DatabaseTransactionServer.writeErrorLog(null, null, "", e);
                    }
                }
                out.print(x);
                out.println();
            }
            // Runs even when x is null, as long as logging is enabled.
            out.flush();
        }
    }

    public void println(char[] c) {
        if (out_log) {
            cur_size += c.length;
            if (cur_size > max_size) {
                try {
                    out.flush();
                    out.close();
                    out = new PrintStream(new FileOutputStream(name + "_" + nfile + ".log"), true);
                    nfile = (nfile >= ServerProperty.getReference().getLogCount()) ? 1 : ++nfile;
                    cur_size = c.length;
                } catch (FileNotFoundException e) {
                    DatabaseTransactionServer.writeErrorLog(null, null, "", e);
                }
            }
            out.print(c);
            out.println();
        }
        // Unlike the String overload, this flush runs whether or not logging is enabled.
        out.flush();
    }
}
