package com.ibm.tivoli.cas.agent.nonstop;

import com.ibm.logging.icl.Level;
import com.ibm.logging.icl.TraceType;

import java.io.File;
import java.io.IOException;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * NonStopThread
 * 
 */
public class NonStopThread extends Thread {
    
    /** Class name of this class - used for logging */
    private final static Class CLASS = NonStopThread.class;

    /** Name of the NonStop state property */
    private static final String NONSTOP_STATE = "com.ibm.tivoli.cas.agent.nonstop.state";
    
    /** Name of the directory that has NonStop libraries */
    private static final String NONSTOP_DIR = "com.ibm.tivoli.cas.agent.nonstop.dir";
    
    /** Name of the directory that has NonStop config files */
    private static final String NONSTOP_CONFIG_DIR = "com.ibm.tivoli.cas.agent.nonstop.config.dir";

    /** Used to get hold of other bundles */
    private final BundleContext context;

    /** Instance of NoStop - initialized in run method */
    private NoStop noStopper;

    /** Polls the NonStop state - started in run method, ended by halt */
    private NonStopStatusThread status;

    private static final String RUN = "run";
    private static final String HALT = "halt";
    private static final String SHUTDOWN_CONTAINER = "shutdownContainer";

    /**
     * Constructor
     * 
     * @see java.lang.Thread#Thread()
     */
    public NonStopThread() {
	super();
	// Without a context, shutdownContainer skips stopping the framework and goes straight to
	// System.exit.
	this.context = null;
    }

    /**
     * Constructor
     * 
     * @param context -
     *            BundleContext
     */
    public NonStopThread(BundleContext context) {
	super();
	this.context = context;
    }

    public void run() {
	boolean traceEnabled = Log.logger.isEnabled(Level.FINE);
   
	if (traceEnabled) { 
		Log.logger.trace(TraceType.ENTER, Level.FINE, CLASS, RUN,
			"no params");
	}
	// Shared with halt and NonStopStatusThread, which both call into this instance.
	noStopper = new NoStop();
	boolean error = false;

	if (!error) {
	    String baseDir = System.getProperty(NONSTOP_DIR) + File.separator;
	    System.out.println(baseDir);
	    File f = new File(baseDir);
	    try {
		// Retrieve full, canonical path to NonStop Java Library
		baseDir = f.getCanonicalPath();
		String configSubDir = System.getProperty(NONSTOP_CONFIG_DIR);
		String configDir = baseDir + File.separator + configSubDir;
		System.out.println(configDir);
		// With baseDir /opt/ns and config subdirectory conf this gives
		// @"/opt/ns/conf/nonstopbundle.properties" -DIRECTORY="/opt/ns/".
		String args = "@\"" + configDir + File.separator
			+ NoStop.NONSTOP_BUNDLE_CONF_FILE + "\""
			+ " -DIRECTORY=\"" + baseDir + File.separator
			+ "\"";

		System.out.println(args);
		
		// Get the NonStop state while NonStop is executing. This step
		// needs to be called before starting NonStop at least since
		// Start is blocking
		status = new NonStopStatusThread();
		status.start();
		
		// Start NonStop Java
		noStopper.Start(args);
	    } catch (IOException e) {
		Log.logger.trace(TraceType.ENTER, Level.FINE, CLASS, RUN,
			"exception:", e);
	    }
	}
	
	if (traceEnabled) { 
		Log.logger.trace(TraceType.EXIT, Level.FINE, CLASS, RUN,
			"no return value");
		}
    }
    
    public void halt() {
    	
    	boolean traceEnabled = Log.logger.isEnabled(Level.FINE);
        
   	 	if (traceEnabled) { 
   	 		Log.logger.trace(TraceType.ENTER, Level.FINE, CLASS, HALT,
   			"no params");
   	 	}

	// Restart or stop NonStop depending on the NonStop state
	String restart = System.getProperty(NONSTOP_STATE);
	// Only "inbandrestart" and "inbandstop" reach the native side. Any other value, including the
	// outband states set by the status thread, does nothing.
	if ((restart != null) && (restart.equals("inbandrestart"))) {
	    noStopper.Restart();
	} else if ((restart != null) && (restart.equals("inbandstop"))) {
	    noStopper.Stop();
	}
	if (status != null) {
	    status.interrupt();
	}
	if (traceEnabled) { 
		Log.logger.trace(TraceType.EXIT, Level.FINE, CLASS, RUN,
			"no return value");
	}
    }

    /**
     * Stops the system bundle, waits until it is resolved and exits the VM.
     */
    private void shutdownContainer() {
	Bundle systemBundle;
	Log.logger.trace(TraceType.NOTE, Level.FINE, CLASS, SHUTDOWN_CONTAINER,
		"Shutting down osgi container....");
	
	if (context != null) {
	    // Stopping the system bundle stops the whole framework.
	    systemBundle = context.getBundle(Constants.SYSTEM_BUNDLE_ID);
	    if (systemBundle != null) {
		try {
		    systemBundle.stop();
		    Log.logger.trace(TraceType.NOTE, Level.FINE, CLASS,
			    SHUTDOWN_CONTAINER, "SystemBundle is in "
				    + "STOPPING state");
		    // waiting for the container to shutdown
		    while (systemBundle.getState() != Bundle.RESOLVED) {
			try {
			    sleep(1000);
			} catch (InterruptedException e) {
			}
		    }
		    Log.logger.trace(TraceType.NOTE, Level.FINE, CLASS, 
			    SHUTDOWN_CONTAINER, "SystemBundle is in "
			    + "RESOLVED state");
		} catch (BundleException e) {
		    Log.logger.trace(TraceType.ENTER, Level.FINE, CLASS, SHUTDOWN_CONTAINER,
				"exception:", e);
		}
	    }
	}
	Log.logger.trace(TraceType.NOTE, Level.FINE, CLASS, SHUTDOWN_CONTAINER,
		"System.exit() invoked");
	// Exit status 0 is used whether or not stopping the system bundle threw.
	System.exit(0);
    }

    /**
     * Thread that keeps an eye on the status of NonStop and acts accordingly.
     */
    public class NonStopStatusThread extends Thread {

	/**
	 * @see java.lang.Thread#run()
	 */
	public void run() {
	    int state;
	    // Polls until halt interrupts it. shutdownContainer ends the VM through System.exit, which
	    // also ends this loop.
	    while (true) {
		// Retrieve NonStop state
		state = noStopper.getState();
		// Only states 1 and 2 act. Any other value is ignored until the next poll.
		switch (state) {
		case 1:
		    // The Java VM has been stopped through the NT service, 
		    // cleanly exit the container
		    System.setProperty(NONSTOP_STATE,"outbandstop");
		    shutdownContainer();
		    break;
		case 2:
		    // The Java VM has been restarted through the NT service, 
		    // cleanly exit the container
		    System.setProperty(NONSTOP_STATE,"outbandrestart");
		    shutdownContainer();
		    break;
		}
		try {
		    // Test status every second
		    sleep(1000);
		} catch (Exception e) {
		    Log.logger.trace(TraceType.ENTER, Level.FINE, CLASS, RUN,
					"exception:", e);
		    return;
		}
	    }
	}

    }
}
