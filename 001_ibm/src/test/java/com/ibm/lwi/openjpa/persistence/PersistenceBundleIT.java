/*
 * Starts an embedded OSGi framework found through ServiceLoader, installs the persistence bundle
 * named by the persistence.bundle system property, and builds consumer bundles in memory, each a
 * jar holding the compiled consumer.Item class and a persistence.xml whose unit bears the bundle's
 * name. The provider is instantiated from the class as the persistence bundle loads it, so the
 * tests exercise the bundle's copy. The class setup must run first: it compiles the entity, starts
 * the framework and the bundle first, and the tests share the framework, the provider and that
 * bundle. A unit that no bundle declares, or whose bundle was stopped, is expected to throw
 * IllegalStateException.
 */
package com.ibm.lwi.openjpa.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.spi.PersistenceProvider;
import javax.tools.ToolProvider;

import org.apache.openjpa.conf.OpenJPAConfiguration;
import org.apache.openjpa.persistence.OpenJPAEntityManagerFactorySPI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleReference;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The persistence bundle as built, in Felix, with consumer bundles that declare persistence units.
 */
public class PersistenceBundleIT {

    /**
     * Shared by every test; bundles a test installs stay in it until stopFramework, so each test
     * uses its own unit names.
     */
    private static Framework framework;
    /**
     * Created through the persistence bundle's class loader, not from the test class path's copy
     * of LWIPersistenceProviderImpl.
     */
    private static PersistenceProvider provider;
    /**
     * The consumer bundle started in setup, whose class loader the first test expects the entity
     * class to come from.
     */
    private static Bundle first;

    @BeforeClass
    public static void startFramework() throws Exception {
        // The consumers' entity stays off the test's class path, as it is off the framework's
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", "target/consumer",
            "-cp", System.getProperty("java.class.path"), "src/test/consumer/consumer/Item.java"));
        // The framework's exports as the start command sets them
        Properties felix = new Properties();
        // The path is relative, so the tests must run from the module root; only the extra system
        // packages are carried over from this file.
        felix.load(new FileInputStream("felix.properties"));
        Map<String, String> config = new HashMap<String, String>();
        // The cache lives under target and is wiped on the framework's first init, so bundles from
        // an earlier run are not still installed.
        config.put(Constants.FRAMEWORK_STORAGE, "target/felix-it-cache");
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
            felix.getProperty(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA));
        // Takes the first FrameworkFactory on the class path; with more than one, ServiceLoader
        // order decides.
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();

        // The build must set persistence.bundle; if it is unset, new File receives null and throws
        // a NullPointerException.
        Bundle persistence = framework.getBundleContext().installBundle(
            new File(System.getProperty("persistence.bundle")).toURI().toString());
        persistence.start();
        // Started before the provider is first used, while late and lazy are installed only
        // afterwards, so the tests cover units present at first use as well as units added later.
        first = install("first", false, "");
        first.start();
        // The provider's first use
        provider = (PersistenceProvider) persistence.loadClass(
            LWIPersistenceProviderImpl.class.getName()).newInstance();
    }

    @AfterClass
    public static void stopFramework() throws Exception {
        framework.stop();
        framework.waitForStop(10000);
    }

    @Test
    public void unitOfActiveBundlePersistsThroughItsBundle() throws Exception {
        // No entity class goes in the map; the provider has to find consumer.Item through the
        // persistence.xml of the bundle first.
        EntityManagerFactory emf = provider.createEntityManagerFactory("first", new HashMap());
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        // The entity is built through the bundle's class loader, since consumer.Item is compiled
        // to target/consumer and is not on the test class path.
        em.persist(first.loadClass("consumer.Item").getConstructor(String.class).newInstance("one"));
        em.getTransaction().commit();
        // A count of 1 holds because this unit's in-memory Derby database is named after the unit
        // and is used by no other test.
        assertEquals(1L, em.createQuery("SELECT COUNT(i) FROM Item i").getSingleResult());
        // The unit lists one class, and its class loader must be the consumer bundle's, which
        // implements BundleReference.
        assertSame(first, ((BundleReference) em.getMetamodel().getEntities().iterator().next()
            .getJavaType().getClassLoader()).getBundle());
        em.close();
        emf.close();

        // No bundle declares a unit named none.
        assertUnknown("none");
    }

    @Test
    public void unitsOfLaterBundlesFoundAndDroppedOnStop() throws Exception {
        Bundle late = install("late", false, "");
        late.start();
        EntityManagerFactory emf = provider.createEntityManagerFactory("late", new HashMap());
        EntityManager em = emf.createEntityManager();
        // Zero rows shows buildSchema created the table in the late unit's own fresh in-memory
        // database.
        assertEquals(0L, em.createQuery("SELECT COUNT(i) FROM Item i").getSingleResult());
        em.close();
        emf.close();
        // Stopping the bundle must drop its unit, even though the bundle stays installed.
        late.stop();
        assertUnknown("late");

        // install places these elements ahead of the class element, as the persistence.xml schema
        // orders them.
        Bundle lazy = install("lazy", true, "<non-jta-data-source>jdbc/items</non-jta-data-source>"
            + "<mapping-file>META-INF/items.xml</mapping-file>");
        // With the lazy header, START_ACTIVATION_POLICY leaves the bundle STARTING until one of
        // its classes is loaded; the unit must still be found in that state.
        lazy.start(Bundle.START_ACTIVATION_POLICY);
        assertEquals(Bundle.STARTING, lazy.getState());
        OpenJPAConfiguration conf = ((OpenJPAEntityManagerFactorySPI) provider
            .createEntityManagerFactory("lazy", new HashMap())).getConfiguration();
        // Shows that the non-jta-data-source element reached OpenJPA's configuration.
        assertEquals("jdbc/items", conf.getConnectionFactoryName());
        // Shows that the mapping-file element reached OpenJPA's configuration; the metadata
        // factory string is the failure message.
        assertTrue(conf.getMetaDataFactory(), conf.getMetaDataFactory().contains("META-INF/items.xml"));
    }

    /**
     * Passes only when the lookup throws IllegalStateException; a returned factory fails the test,
     * and any other exception surfaces as an error.
     */
    private static void assertUnknown(String unit) {
        try {
            provider.createEntityManagerFactory(unit, new HashMap());
            fail("unit " + unit + " found");
        } catch (IllegalStateException expected) {
        }
    }

    /**
     * Installs a consumer bundle: the entity consumer.Item and a persistence unit named as the bundle,
     * with the given elements before its class.
     */
    private static Bundle install(String unit, boolean lazy, String elements) throws Exception {
        // Bundle manifest version 2, a symbolic name per unit, and an import of javax.persistence,
        // the package Item's annotations come from.
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
        main.putValue(Constants.BUNDLE_SYMBOLICNAME, "consumer." + unit);
        main.putValue(Constants.IMPORT_PACKAGE, "javax.persistence");
        if (lazy) {
            main.putValue(Constants.BUNDLE_ACTIVATIONPOLICY, Constants.ACTIVATION_LAZY);
        }
        // Each unit gets an in-memory Derby database named after it; RuntimeUnenhancedClasses lets
        // OpenJPA use the class compiled without enhancement, and buildSchema creates its table.
        String xml = "<persistence xmlns=\"http://java.sun.com/xml/ns/persistence\" version=\"2.0\">"
            + "<persistence-unit name=\"" + unit + "\">" + elements + "<class>consumer.Item</class><properties>"
            + "<property name=\"openjpa.ConnectionURL\" value=\"jdbc:derby:memory:" + unit + ";create=true\"/>"
            + "<property name=\"openjpa.ConnectionDriverName\" value=\"org.apache.derby.jdbc.EmbeddedDriver\"/>"
            + "<property name=\"openjpa.RuntimeUnenhancedClasses\" value=\"supported\"/>"
            + "<property name=\"openjpa.jdbc.SynchronizeMappings\" value=\"buildSchema\"/>"
            + "</properties></persistence-unit></persistence>";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream jar = new JarOutputStream(bytes, manifest);
        jar.putNextEntry(new JarEntry("consumer/Item.class"));
        jar.write(Files.readAllBytes(Paths.get("target/consumer/consumer/Item.class")));
        jar.putNextEntry(new JarEntry("META-INF/persistence.xml"));
        jar.write(xml.getBytes(StandardCharsets.UTF_8));
        jar.close();
        // The location is only an identifier, since the content comes from the stream; under OSGi,
        // installing an already used location returns the bundle already installed there.
        return framework.getBundleContext().installBundle("consumer:" + unit,
            new ByteArrayInputStream(bytes.toByteArray()));
    }
}
