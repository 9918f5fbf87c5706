/*
 * Stand-in for the com.ibm.logging.icl logging library, which no registry serves: only what this
 * project calls, handed on to java.util.logging.
 */
package com.ibm.logging.icl;

/**
 * A trace level, standing for a java.util.logging level.
 */
public class Level {

    public static final Level FINE = new Level(java.util.logging.Level.FINE);

    final java.util.logging.Level julLevel;

    private Level(java.util.logging.Level julLevel) {
        this.julLevel = julLevel;
    }
}
