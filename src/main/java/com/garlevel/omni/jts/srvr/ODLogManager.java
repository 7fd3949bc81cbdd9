/*
 * Hands out log4j loggers from a private Hierarchy whose root logs at DEBUG, built once when the
 * class loads. These loggers live outside log4j's default repository, so configuration applied
 * through LogManager does not reach them.
 */
package com.garlevel.omni.jts.srvr;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.DefaultRepositorySelector;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RepositorySelector;
import org.apache.log4j.spi.RootLogger;

public class ODLogManager {

    private static RepositorySelector repositorySelector;

    static {
        Hierarchy rootHierarchy = new Hierarchy(new RootLogger(Level.DEBUG));
        repositorySelector = new DefaultRepositorySelector(rootHierarchy);
    }

    public static Logger getLogger(String name) {
        return repositorySelector.getLoggerRepository().getLogger(name);
    }

    public static LoggerRepository getLoggerRepository() {
        return repositorySelector.getLoggerRepository();
    }
}
