package com.ibm.ui.framework;

import com.ibm.ui.util.UtLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * FrameworkLogger 
 * com.ibm.ui.framework logger helper class.
 */
public class FrameworkLogger extends UtLogger {

	private static final String LOGGER_NAME = "com.ibm.ui.framework"; //$NON-NLS-1$
	
	static {
		Logger logger = Logger.getLogger(LOGGER_NAME);
		// The banner is built and logged only when SEVERE is enabled, so turning this logger off
		// suppresses it.
		if (logger.isLoggable(Level.SEVERE)) {
			Package sharedPackage = Package.getPackage("com.ibm.aui.shared");
			String message;
			// The fixed text is used when the shared package is not loaded or has no specification
			// title; otherwise the text is built from its manifest attributes.
			if (sharedPackage==null || sharedPackage.getSpecificationTitle()==null) {
				message = "AUIML Toolkit Version 8 Release 1 Modification 0.3 iFix 1008131605\r\n(c) Copyright Example Corporation 2001-2009. All rights reserved."; //$NON-NLS-1$
			}
			else {
				message = sharedPackage.getSpecificationTitle() + " Version: " + //$NON-NLS-1$
					sharedPackage.getSpecificationVersion() + " Build: " + //$NON-NLS-1$
					sharedPackage.getImplementationVersion() + " iFix 1008131605\r\n(c) Copyright Example Corporation 2001-2009. All rights reserved."; //$NON-NLS-1$
			}
			logger.severe(message);
		}
	}
	
	/**
	 * Gets the logger for com.ibm.ui.framework
	 */
	public static Logger getLogger() {
		return Logger.getLogger(LOGGER_NAME);
	}
	
	public static boolean isLoggable(Level level) {
		// Logger.getLogger returns the same registered logger for a name, so this checks the
		// logger that getLogger hands out.
		return Logger.getLogger(LOGGER_NAME).isLoggable(level);
	}
	
	private static String getCopyright() {
		return "(C)Copyright Example Corp. 2000-2009";
	}	
}
