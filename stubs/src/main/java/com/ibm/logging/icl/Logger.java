/*
 * Stand-in for the com.ibm.logging.icl logging library, which no registry serves: only what this
 * project calls, handed on to the java.util.logging logger of the same name.
 */
package com.ibm.logging.icl;

/**
 * Writes trace records to a java.util.logging logger.
 */
public class Logger {

    private final java.util.logging.Logger logger;

    Logger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public boolean isEnabled(Level level) {
        return logger.isLoggable(level.julLevel);
    }

    public void trace(TraceType type, Level level, Class source, String method, String text) {
        logger.logp(level.julLevel, source.getName(), method, type + " " + text);
    }

    public void trace(TraceType type, Level level, Class source, String method, String text,
            Object param) {
        if (param instanceof Throwable) {
            logger.logp(level.julLevel, source.getName(), method, type + " " + text, (Throwable) param);
        } else {
            logger.logp(level.julLevel, source.getName(), method, type + " " + text + " {0}", param);
        }
    }
}
