package com.ibm.lwi.openjpa.persistence;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.spi.PersistenceUnitInfo;

import org.apache.openjpa.persistence.PersistenceProductDerivation;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;

/**
 * Keeps the persistence units that bundles declare, keyed by unit name. Units are added when a
 * bundle starts or is lazily activated, and dropped when it stops.
 */
public class BundleHandler implements SynchronousBundleListener {
	private String CLASS = getClass().getName();
	private Logger logger = Logger.getLogger(getClass().getPackage().getName());
	
	private Hashtable<String, PersistenceUnitInfo> pUnits = new Hashtable<String, PersistenceUnitInfo>();

	/**
	 * Guards every read and write of pUnits, including the enumerate-and-remove pass on STOPPED.
	 */
	private Object lock = new Object();
	
	// The directory in the jar or directory that holds the persistence.xml file
	private static final String META_INF_DIR = "/META-INF";
	
	// The name of the persistence.xml file
	private static final String PERSISTENCE_XML_FILENAME = "persistence.xml";
	
	/**
	 * Registration happens only if Activator.start has already run. Otherwise this handler stays
	 * empty and never hears of bundles.
	 */
	public BundleHandler() {
		init();
	}
	
	public PersistenceUnitInfo getPersistenceUnitInfo(String pUnitName) {
		PersistenceUnitInfo res = null;
		synchronized (lock) {
			res = pUnits.get(pUnitName);
		}
		
		return res;
	}
	
	/**
	 * Registers this handler as bundle listener and scans the bundles
	 * that are already active or starting.
	 */
	private void init() {
		logger.entering(CLASS, "init");

		// Without a BundleContext there is nothing to listen to.
		if (Activator.bundleContext == null) {
			return;
		}
		
		// Add "this" as bundle listener
		Activator.bundleContext.addBundleListener(this);
		
		// Get current bundles
		Bundle[] bundles = Activator.bundleContext.getBundles();
		logger.logp(Level.FINE, CLASS, "init", "Bundle count: " + bundles.length);
		
		
		// Iterate over them - only concerned with bundles that are "started"
		// or lazy bundles that are STARTING
		int lim = bundles.length;
		for (int i=0; i<lim; i++) {
			Bundle b = bundles[i];
			if (b.getState() == Bundle.ACTIVE || b.getState() == Bundle.STARTING) {
				checkPersistenceXML(b);
			}
		}

		logger.exiting(CLASS, "init");
	}

	/**
	 * @see org.osgi.framework.SynchronousBundleListener#bundleChanged(org.osgi.framework.BundleEvent)
	 */
	public void bundleChanged(BundleEvent event) {
		logger.entering(CLASS, "bundleChanged", event);

		int eventType = event.getType();
		// Firing on STARTING or on LAZY_ACTIVATION
		if (eventType == BundleEvent.STARTING || eventType == BundleEvent.LAZY_ACTIVATION) {
			checkPersistenceXML(event.getBundle());
		} else if (eventType == BundleEvent.STOPPED) {
			// Remove PersistenceUnitInfo objects that match
			Bundle checkBundle = event.getBundle();
			synchronized (lock) {
				// Hashtable key enumerations are not fail-fast, so removing entries during this
				// walk does not throw.
				Enumeration e = pUnits.keys();
				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					try {
						LWIPersistenceUnitInfoImpl val = (LWIPersistenceUnitInfoImpl) pUnits.get(key);
						// Matches on bundle symbolic name.
						if (val.equals(checkBundle)) {
							pUnits.remove(key);
						}						
					} catch (ClassCastException x) {
						// Entries of another type are ignored
					}
				}
			}
		}
		logger.exiting(CLASS, "bundleChanged");
	}
	
	
	/**
	 * Parses the bundle's persistence.xml, if any, and stores its persistence units.
	 * 
	 * @param b
	 */
	private void checkPersistenceXML(Bundle b) {
		logger.entering(CLASS, "checkPersistenceXML", b);
		
		// The search is recursive under /META-INF. Only the first persistence.xml found is parsed.
		Enumeration urls = b.findEntries(META_INF_DIR, PERSISTENCE_XML_FILENAME, true);
		if (urls != null && urls.hasMoreElements()) {
			logger.log(Level.FINE, "Bundle contains persistence.xml: " + b.getSymbolicName());			
			// Found a persistence.xml - parse it using OpenJPA's XML Parser.
			URL url = (URL)urls.nextElement();
			List<PersistenceUnitInfo> units = parseFile(url);
			// A null result means parsing failed and was already logged.
			if (units == null || units.size() == 0) {				
				logger.logp(Level.WARNING, CLASS, "checkPersistenceXML", "No persistence units found in persistence.xml for " + b.getSymbolicName());							
			} else {
				logger.logp(Level.FINE, CLASS, "checkPersistenceXML", "Number of persistence units found: " + units.size());

				// Loop over list and create LWIPersistenceUnitInfoImpl objects and store them.
				synchronized (lock) {
					// Iterate over and add to PUnit list
					for (PersistenceUnitInfo unit : units) {
						LWIPersistenceUnitInfoImpl lwiPersistenceUnit = new LWIPersistenceUnitInfoImpl(b, unit);
						// Keys are unit names only, so the same name in two bundles keeps just the
						// last one stored.
						pUnits.put(unit.getPersistenceUnitName(), lwiPersistenceUnit);
						logger.logp(Level.FINE, CLASS, "checkPersistenceXML", "Added persistence unit: " + unit.getPersistenceUnitName());
						logger.logp(Level.FINEST, CLASS, "checkPersistenceXML", lwiPersistenceUnit.toString());
					}
				}
			}
		} else {
			// No persistence.xml file in the bundle
			return;
		}
		
		logger.exiting(CLASS, "checkPersistenceXML", b);
	}

	
	/**
	 * Parses the given persistence.xml with OpenJPA's configuration parser.
	 * 
	 * @param url
	 * @return the parsed persistence units, or <B>null</B> if parsing failed
	 */
	private List<PersistenceUnitInfo> parseFile(URL url) {
		logger.entering(CLASS, "parseFile", url);		
		List<PersistenceUnitInfo> toReturn = null;
		PersistenceProductDerivation.ConfigurationParser parser = new PersistenceProductDerivation.ConfigurationParser(null);
		try {
			parser.parse(url);
			toReturn = parser.getResults();
		} catch (IOException e) {
			logger.logp(Level.SEVERE, CLASS, "checkPersistenceXML", "Cound not parse persistence.xml", e);
		}
		logger.exiting(CLASS, "parseFile", toReturn);
		return toReturn;
	}

}
