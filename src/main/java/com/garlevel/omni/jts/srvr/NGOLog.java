/*
 * Rotating line logger in which both println overloads roll over, with the limit taken from
 * getErrorLogSize(). The first file, name_1.log, is this stream itself. Later files replace out,
 * with nfile naming the next file to open and wrapping to 1 after getLogCount() files.
 */
package com.garlevel.omni.jts.srvr;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class NGOLog extends PrintStream {

    private PrintStream out = null;
    private String name;
    private int cur_size = 0;
    private long max_size = 5 * 1024;
    private int max_nos = 2;
    private int nfile = 1;

    public NGOLog(String str) throws FileNotFoundException {
        super(new FileOutputStream(str + "_" + 1 + ".log"), true);
        max_size = ServerProperty.getReference().getErrorLogSize();
        out = this;
        name = str;
        nfile = (nfile >= ServerProperty.getReference().getLogCount()) ? 1 : ++nfile;
        cur_size = 0;
        // The setting is scaled by 1024*1024, so a value of 2 allows 2097152 characters before
        // rollover.
        max_size = max_size * 1024 * 1024;
    }

    public void println(String x) {
        if (x != null) {
            cur_size += x.length();
            // The line that crosses the limit is written to the new file, so cur_size restarts at
            // its length plus one for the newline.
            if (cur_size > max_size) {
                try {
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
            out.flush();
        }
    }

    public void println(char[] c) {
        cur_size += c.length;
        if (cur_size > max_size) {
            try {
                out.close();
                out = new PrintStream(new FileOutputStream(name + "_" + nfile + ".log"), true);
                nfile = (nfile >= ServerProperty.getReference().getLogCount()) ? 1 : ++nfile;
                // Unlike the String overload, the restarted count here leaves out the newline.
                cur_size = c.length;
            } catch (FileNotFoundException e) {
                DatabaseTransactionServer.writeErrorLog(null, null, "", e);
            }
        }
        out.print(c);
        out.println();
        out.flush();
    }
}
