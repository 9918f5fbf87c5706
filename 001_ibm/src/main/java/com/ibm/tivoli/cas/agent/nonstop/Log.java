package com.ibm.tivoli.cas.agent.nonstop;

import com.ibm.logging.icl.Logger;
import com.ibm.logging.icl.LoggerFactory;

/**
 * Holds the logger of the NonStop agent.
 */
public class Log {

    /** Logger named after this package */
    static final Logger logger = LoggerFactory.getLogger(Log.class.getPackage().getName());
}
