package com.ibm.ui.util;

/**
 * Base class of the logger helpers, such as com.ibm.ui.framework.FrameworkLogger.
 */
public class UtLogger {
}
