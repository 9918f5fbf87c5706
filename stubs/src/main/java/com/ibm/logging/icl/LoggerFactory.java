/*
 * Stand-in for the com.ibm.logging.icl logging library, which no registry serves: only what this
 * project calls, handed on to java.util.logging.
 */
package com.ibm.logging.icl;

/**
 * Gives the logger of a name.
 */
public class LoggerFactory {

    public static Logger getLogger(String name) {
        return new Logger(java.util.logging.Logger.getLogger(name));
    }
}
