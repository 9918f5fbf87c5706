/*
 * Publishes the bundle's BundleContext through a static field for the rest of the package, set
 * when the framework starts the bundle and cleared when it stops it.
 */
package com.ibm.lwi.openjpa.persistence;

import java.util.logging.Logger;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	private String CLASS = getClass().getName();
	private Logger logger = Logger.getLogger(getClass().getPackage().getName());
	
	public static BundleContext bundleContext;
	
	public void start(BundleContext context) throws Exception {
		logger.entering(CLASS, "start");
		
		bundleContext = context;
		
		logger.exiting(CLASS, "init");		
	}
	

	public void stop(BundleContext context) throws Exception {
		logger.entering(CLASS, "stop");
		// Readers of the field must check for null, since it is null before start and after stop.
		bundleContext = null;
		logger.exiting(CLASS, "stop");
	}

}
