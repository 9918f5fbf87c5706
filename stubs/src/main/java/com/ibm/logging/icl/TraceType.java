/*
 * Stand-in for the com.ibm.logging.icl logging library, which no registry serves: only what this
 * project calls.
 */
package com.ibm.logging.icl;

/**
 * The kind of a trace record.
 */
public enum TraceType {
    ENTER, EXIT, NOTE
}
