package com.ibm.lwi.openjpa.persistence;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.persistence.spi.ClassTransformer;
import javax.persistence.spi.PersistenceUnitInfo;

import org.apache.openjpa.persistence.PersistenceUnitInfoImpl;
import org.osgi.framework.Bundle;

/**
 * A copy of a parsed persistence unit, tied to the bundle that declared it so that its classes
 * resolve through that bundle.
 */
public class LWIPersistenceUnitInfoImpl extends
		PersistenceUnitInfoImpl {
	private final Bundle persistenceBundle;
	/**
	 * Cached by the first successful getClassLoader call and null until then.
	 */
	private ClassLoader permanentClassLoader;
	
	private String CLASS = getClass().getName();
	private Logger logger = Logger.getLogger(getClass().getPackage().getName());
	
	public LWIPersistenceUnitInfoImpl(Bundle puBundle, PersistenceUnitInfo unit) {
		super();
		// Both arguments are required. A null for either throws before any field is copied.
		if (puBundle == null || unit == null) {
			IllegalArgumentException ex = new IllegalArgumentException();
			logger.throwing(CLASS, "LWIPersistenceUnitInfoImpl", ex);
			throw ex;
		}
		
		logger.entering(CLASS, "LWIPersistenceUnitInfoImpl", new Object[] {puBundle.getSymbolicName(), unit.getPersistenceUnitName()});
		
		persistenceBundle = puBundle;
		
		// Populate fields from unit
		setExcludeUnlistedClasses(unit.excludeUnlistedClasses());
		setJtaDataSource(unit.getJtaDataSource());
		setNonJtaDataSource(unit.getNonJtaDataSource());
		// Parsing gives data source names, which only OpenJPA's own unit holds
		if (unit instanceof PersistenceUnitInfoImpl) {
			setJtaDataSourceName(((PersistenceUnitInfoImpl) unit).getJtaDataSourceName());
			setNonJtaDataSourceName(((PersistenceUnitInfoImpl) unit).getNonJtaDataSourceName());
		}
		setPersistenceProviderClassName(unit.getPersistenceProviderClassName());
		setPersistenceUnitName(unit.getPersistenceUnitName());
		setPersistenceUnitRootUrl(unit.getPersistenceUnitRootUrl());
		setTransactionType(unit.getTransactionType());
		
		for (String mappingFileName : unit.getMappingFileNames()) {
			addMappingFileName(mappingFileName);
		}
		for (URL jarFileUrl : unit.getJarFileUrls()) {
			addJarFile(jarFileUrl);
		}
		
		List<String> managedClassNames = unit.getManagedClassNames();
		// A null or empty list leaves the managed classes empty.
		if (managedClassNames != null && managedClassNames.size() > 0) {
			for (String managedClassName : managedClassNames) {
				addManagedClassName(managedClassName);
			}
		}

		Properties properties = unit.getProperties();
		if (properties != null && properties.size() > 0) {
			// Keys are cast to String, so a non-String key throws ClassCastException.
			Iterator it = properties.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				setProperty(key, properties.getProperty(key));
			}
		}
		
		logger.exiting(CLASS, "LWIPersistenceUnitInfoImpl", unit.getPersistenceUnitName());
		
	}

	
	/**
	 * This method attempts to load the first managed class
	 * listed and return its classloader.
	 * 
	 * @see javax.persistence.spi.PersistenceUnitInfo#getClassLoader()
	 */
	@Override
	public ClassLoader getClassLoader() {
		logger.entering(CLASS, "getClassLoader");
		// Once cached, the same loader is returned without loading the class again.
		if (permanentClassLoader != null) {
			logger.exiting(CLASS, "getClassLoader", permanentClassLoader);
			return permanentClassLoader;
		}
		
		String className = null;
		try {
			// try and get first bundle entry in list
			List<String> classes =  getManagedClassNames();
			// With no managed classes the result is null, and each later call tries again.
			if (classes != null && !classes.isEmpty()) {
				className = getManagedClassNames().get(0);
				if (className != null) {
					// Loading through the declaring bundle returns the loader of whichever bundle
					// actually defines the first managed class.
					Class clazz = persistenceBundle.loadClass(className);
					permanentClassLoader = clazz.getClassLoader();
				}
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Can't load class: " + className);
		}
		
		logger.exiting(CLASS, "getClassLoader", permanentClassLoader);
		return permanentClassLoader;
	}

	
	/**
	 * This method is not supported.
	 * 
	 * @see javax.persistence.spi.PersistenceUnitInfo#addTransformer(javax.persistence.spi.ClassTransformer)
	 */
	@Override
	public void addTransformer(ClassTransformer classtransformer) {
		// Not supported.
	}
	

	/**
	 * Method checks if there is a <B>getSymbolicName()</B> call available and returns
	 * the comparison of the two names.
	 * 
	 * @param checkBundle
	 * @return
	 */
	public boolean equals(Bundle checkBundle) {
		// This overloads rather than overrides Object.equals, so it is only picked when the
		// argument's static type is Bundle. It is false when either symbolic name is null.
		// Otherwise it compares symbolic names only, so two versions of one bundle match.
		if (checkBundle == null ||
				persistenceBundle.getSymbolicName() == null || checkBundle.getSymbolicName() == null) {
			return false;
		} else {
			return persistenceBundle.getSymbolicName().equals(checkBundle.getSymbolicName());
		}
	}


	/**
	 * @see org.apache.openjpa.persistence.PersistenceUnitInfoImpl#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb	.append("\nPersistence Unit: ").append(getPersistenceUnitName())
			.append("\nJtaDataSourceName: ").append(getJtaDataSourceName())
			.append("\nNonJtaDataSourceName: ").append(getNonJtaDataSourceName())
			.append("\nXmlFileUri: ").append(getPersistenceXmlFileUrl())
			.append("\nPersistenceProviderClassName: ").append(getPersistenceProviderClassName())
			.append("\nTransactionType: ").append(getTransactionType());
		List<String> managedClassNames = getManagedClassNames();
		sb.append("\nManaged classname count: ").append(managedClassNames.size());
		sb.append("\nManaged classes:");
		for (String managedClassName : managedClassNames) {
			sb.append("\n\t").append(managedClassName);
		}

		Properties properties = getProperties();
		if (properties != null && properties.size() > 0) {
			sb.append("\nProperty count: ").append(properties.size());
			Iterator it = properties.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				sb.append("\n\tName: ").append(key)
					.append(", Value: ").append(properties.getProperty(key));
			}			
		}
		return sb.toString();
	}

	
}
