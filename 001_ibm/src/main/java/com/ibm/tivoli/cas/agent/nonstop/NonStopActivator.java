package com.ibm.tivoli.cas.agent.nonstop;

import com.ibm.logging.icl.Level;
import com.ibm.logging.icl.Logger;
import com.ibm.logging.icl.LoggerFactory;
import com.ibm.logging.icl.TraceType;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/*
 * NonStop Bundle Activator.
 */
public class NonStopActivator implements BundleActivator {  
    /** Class name of this class - used for logging */
    private final static Class CLASS = NonStopActivator.class;

    /** Logger for this class */
    private static final Logger logger = LoggerFactory.getLogger(Log.class.getPackage().getName());

    /** nonstop launcher property */
    private static final String NONSTOP_LAUNCHER_PROPERTY = "com.ibm.tivoli.cas.agent.nonstop.launcher";
    
    /** nonstop property */
    private static final String NONSTOP_PROPERTY = "com.ibm.tivoli.cas.agent.nonstop";

    /** Thread which does the actual work */
    private NonStopThread nonstopThread;

    /** An OSGi bundle context */
    public BundleContext context;
    
    private static final String START = "start";
    private static final String STOP = "stop";
    
    /**
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
	boolean traceEnabled = logger.isEnabled(Level.FINE);
	   
	if (traceEnabled) { 
	    logger.trace(TraceType.ENTER, Level.FINE, CLASS, START,
		    "params", context);
	}

	this.context = context;

	// Only the exact string "true" starts the thread. A missing property or any other value leaves
	// this bundle idle.
	String nonstop = System.getProperty(NONSTOP_LAUNCHER_PROPERTY);

	// If we're running in a NonStop environment, fire things up!
	if ((nonstop != null) && (nonstop.equals("true"))) {
	    // The flag is set before the thread starts. stop resets it to "false" whether or not a
	    // thread ran.
	    System.setProperty(NONSTOP_PROPERTY, "true");
	    nonstopThread = new NonStopThread(context);
	    nonstopThread.start();
	}
	if (traceEnabled) { 
		logger.trace(TraceType.EXIT, Level.FINE, CLASS, START,
		"no return value");
	}
    
    }

    /**
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
	boolean traceEnabled = logger.isEnabled(Level.FINE);
   
	if (traceEnabled) { 
		logger.trace(TraceType.ENTER, Level.FINE, CLASS, STOP,
			"params", context);
	}

	// Halt the NonStop thread upon shutdown
	if (nonstopThread != null && nonstopThread.isAlive()) {
	    // halt asks the native side to restart or stop, based on the state property. The thread is
	    // not joined here.
	    nonstopThread.halt();
	}
	System.setProperty(NONSTOP_PROPERTY, "false");
	if (traceEnabled) { 
	    logger.trace(TraceType.EXIT, Level.FINE, CLASS, STOP,
		    "no return value");
		}
	}

}
