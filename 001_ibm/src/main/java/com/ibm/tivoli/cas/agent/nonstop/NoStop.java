/*
 * Loads the native nonstop library when the class is first initialized and declares native methods
 * to start, restart, stop and query it.
 */
package com.ibm.tivoli.cas.agent.nonstop;

public class NoStop {

    // Name of the nonstop library
    private static final String NONSTOP_LIBRARY = "nonstop";
    // Name of the nonstopbundle.properties file
    public static final String NONSTOP_BUNDLE_CONF_FILE = "nonstopbundle.properties";

    static {
	// If the library cannot be found, this throws UnsatisfiedLinkError and class initialization
	// fails.
	System.loadLibrary(NONSTOP_LIBRARY);
    }
    
    native int Start(String args);
    native void Restart();
    native String FindNonStopProgram();
    native String FindNonStopConfig();
    native String FindNonStopBundleConfig();
    native int getState();
    native void Stop();
}
