package com.ibm.lwi.openjpa.persistence;

import java.util.Map;
import java.util.logging.Logger;

import javax.persistence.spi.PersistenceUnitInfo;

import org.apache.openjpa.persistence.OpenJPAEntityManagerFactory;
import org.apache.openjpa.persistence.PersistenceProviderImpl;

/**
 * An implementation of {@link javax.persistence.spi.PersistenceProvider} for OSGi environments.
 * 
 * @see org.apache.openjpa.persistence.PersistenceProviderImpl
 */
public class LWIPersistenceProviderImpl extends PersistenceProviderImpl {
	private String CLASS = getClass().getName();
	private Logger logger = Logger.getLogger(getClass().getPackage().getName());
	
	// We need a BundleHandler to process bundles we've started listening to.
	private static BundleHandler bundleHandler = new BundleHandler();
	
	/**
	 * This method retrieves the {@link PersistenceUnitInfo} object for
	 * the provided name. This implementation works in an OSGi environment
	 * to find and use the <tt>persistence.xml</tt> file rather then the
	 * default implementation of searching for the file in the <tt>META-INF</tt>
	 * directory in the classpath.
	 * 
	 * @param name
	 * @param resource
	 * @param m
	 * @return the <tt>EntityManagerFactory</tt>.
	 * 
	 * @see org.apache.openjpa.persistence.PersistenceProviderImpl#createEntityManagerFactory(java.lang.String, java.lang.String, java.util.Map)
	 */
	@Override
	public OpenJPAEntityManagerFactory createEntityManagerFactory(String name, String resource, Map m) {
		logger.entering(CLASS, "createEntityManagerFactory", name);
		
		// Only units found in bundle persistence.xml files are known. The resource argument is not
		// used, and an unknown name throws instead of returning null.
		PersistenceUnitInfo pui = bundleHandler.getPersistenceUnitInfo(name);
		if (pui == null) {
			// Can't get PersistenceUnitInfo for this name!
			throw new IllegalStateException("Can't find PersistenceUnitInfo for name: " + name);			
		}
		// Use the stored LWIPersistenceUnitInfoImpl to create a container factory
		OpenJPAEntityManagerFactory res = createContainerEntityManagerFactory(pui, m);
		
		logger.exiting(CLASS, "createEntityManagerFactory", res);		
		return res;		
	}
	

}
