/*
 * Writes lines to a numbered series of files, name_1.log, name_2.log and so on, and moves to the
 * next file once the characters written pass the configured log size. The stream opened by the
 * constructor is the first target. On rollover the field out is replaced by a new stream, and
 * nfile holds the number of the file to open next.
 */
package com.garlevel.omni.jts.srvr;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class NGOErrorLog extends PrintStream {

    private PrintStream out = null;
    private String name;
    private int cur_size = 0;
    private long max_size = 5 * 1024;
    private int max_nos = 2;
    private int nfile = 1;
    private String CurrentFileName;

    public NGOErrorLog(String str) throws FileNotFoundException {
        super(new FileOutputStream(str + "_" + 1 + ".log"), true);

        CurrentFileName = str + "_" + nfile + ".log";

        max_size = ServerProperty.getReference().getLogSize();
        out = this;
        name = str;
        // nfile now names the next file, wrapping after getLogCount(). With a count of 3 the
        // rollovers open _2, then _3, then _1 again, truncating it.
        nfile = (nfile >= ServerProperty.getReference().getLogCount()) ? 1 : ++nfile;
        cur_size = 0;
    }

    /**
     * Starts at file number indx, so nfile then points at indx + 1, or at 1 once indx reaches the
     * log count.
     */
    public NGOErrorLog(String str, int indx) throws FileNotFoundException {
        super(new FileOutputStream(str + "_" + indx + ".log"), true);

        nfile = indx;
        CurrentFileName = str + "_" + nfile + ".log";

        max_size = ServerProperty.getReference().getLogSize();
        out = this;
        name = str;
        nfile = (nfile >= ServerProperty.getReference().getLogCount()) ? 1 : ++nfile;
        cur_size = 0;
    }

    public int getCurrentFileIndex() {
        return nfile - 1;
    }

    public void println(String x) {
        if (x != null) {
            cur_size += x.length();
            // Counts characters, not bytes, and compares against getLogSize() unscaled. The line
            // that crossed the limit goes into the new file, so the count restarts at its length
            // plus one for the newline.
            if (cur_size > ServerProperty.getReference().getLogSize()) {
                try {
                    out.close();
                    out = new PrintStream(new FileOutputStream(name + "_" + nfile + ".log"), true);
                    nfile = (nfile >= ServerProperty.getReference().getLogCount()) ? 1 : ++nfile;
                    cur_size = x.length() + 1;
                } catch (FileNotFoundException ex) {
                    DatabaseTransactionServer.errorlog.debug("", ex);
                }
            }
            out.print(x);
            out.println();
            out.flush();
        }
    }

    /**
     * Adds to the count but never switches files; only the String overload rolls over.
     */
    public void println(char[] c) {
        cur_size += c.length;
        out.print(c);
        out.println();
        out.flush();
    }

    /**
     * CurrentFileName is set only in the constructors, so after a rollover it still names the
     * first file opened.
     */
    public String getFileName() {
        return CurrentFileName;
    }
}
