/*
 * Starts Jetty once on a free port, with the webapp from src/main/webapp at /ibm/console, and
 * checks the Location header of the 302 that each xLaunch request gets. location sends a GET, or a
 * POST when a form body is given, without following redirects, and can add X-Forwarded-Proto so
 * the request looks like https to the app. Settings go through system properties that the app
 * reads at request time, and they are cleared after each test. token builds launch contexts with
 * LaunchPropertiesHelper, the encoding the servlet decodes.
 */
package com.ibm.isclite.servlet;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;

import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.isc.api.xlaunch.LaunchPropertiesHelper;

/**
 * Runs the web app as it deploys, with its own web.xml, in an embedded Jetty at /ibm/console.
 */
public class xLaunchServletTest {

    private static Server server;
    /**
     * Scheme, host and the port Jetty chose, with no trailing slash.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new Server();
        // Lets a test ask for https through X-Forwarded-Proto, as a TLS front end does
        HttpConnectionFactory http = new HttpConnectionFactory();
        // The request's scheme then follows X-Forwarded-Proto, so a test can ask for https without
        // a TLS connector.
        http.getHttpConfiguration().addCustomizer(new ForwardedRequestCustomizer());
        // No port is set, so the connector binds a free one, which is read back after start.
        ServerConnector connector = new ServerConnector(server, http);
        server.addConnector(connector);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/ibm/console");
        server.setHandler(webapp);
        server.start();
        base = "http://localhost:" + connector.getLocalPort();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @After
    public void clearSettings() {
        // Cleared after every test, since system properties outlive a test and the servlet reads
        // them on each request.
        System.clearProperty("com.ibm.isclite.platform");
        System.clearProperty("com.ibm.pvc.webcontainer.port.secure");
        System.clearProperty("com.ibm.pvc.webcontainer.vhost.configfile");
        System.clearProperty("user.install.root");
    }

    private static String location(String path, String form, String proto) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        // The test reads the redirect itself rather than following it.
        c.setInstanceFollowRedirects(false);
        if (proto != null) {
            c.setRequestProperty("X-Forwarded-Proto", proto);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // Every call expects a redirect; any other status fails the test.
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    /**
     * Takes pairs of key and value; an odd count runs past the array and throws.
     */
    private static String token(String... keyValues) {
        Hashtable props = new Hashtable();
        for (int i = 0; i < keyValues.length; i += 2) {
            props.put(keyValues[i], keyValues[i + 1]);
        }
        return LaunchPropertiesHelper.encodeProperties(props);
    }

    @Test
    public void launchFormsRedirectWithPageIdFirst() throws Exception {
        // GET parameters come out with pageID first, the empty parameter dropped, and the others
        // kept.
        assertEquals(base + "/ibm/console/xLaunch.do?pageID=p1&a=b",
            location("/ibm/console/xLaunch?a=b&empty=&pageID=p1", null, null));

        // The path form /xLaunch/action/launch/<page>/<context> maps its segments to pageID and
        // ENCCONTEXT; a context without a username passes through unchanged.
        String context = token("other", "value");
        assertEquals(base + "/ibm/console/xLaunch.do?pageID=p1&ENCCONTEXT=" + context,
            location("/ibm/console/xLaunch/action/launch/p1/" + context, null, null));

        // POST form fields are handled like query parameters.
        assertEquals(base + "/ibm/console/xLaunch.do?pageID=p2&f=g",
            location("/ibm/console/xLaunch", "f=g&pageID=p2&empty=", null));
    }

    @Test
    public void sslPortByPlatform() throws Exception {
        // The platform setting chooses where the servlet reads the secure port from, and the
        // redirect goes to https on that port.
        File dir = Files.createTempDirectory("xlaunch").toFile();
        File vhost = new File(dir, "vhost.properties");
        // With platform 1 the expected port is 9444, the value this vhost file gives for the
        // console context and the second of the listed secure ports.
        writeProperties(vhost, "/ibm/console", "localhost:9444");
        System.setProperty("com.ibm.isclite.platform", "1");
        System.setProperty("com.ibm.pvc.webcontainer.port.secure", "[9443,9444]");
        System.setProperty("com.ibm.pvc.webcontainer.vhost.configfile", vhost.getPath());
        assertEquals("https://localhost:9444/ibm/console/xLaunch.do?pageID=p1",
            location("/ibm/console/xLaunch?pageID=p1", null, null));
        // The vhost file must be closed once it has been read; a handle left open fails here.
        assertEquals(0, openHandles(vhost));

        new File(dir, "properties").mkdir();
        File portdef = new File(dir, "properties/portdef.props");
        writeProperties(portdef, "WC_adminhost_secure", "9043");
        System.setProperty("com.ibm.isclite.platform", "0");
        System.setProperty("user.install.root", dir.getPath());
        assertEquals("https://localhost:9043/ibm/console/xLaunch.do?pageID=p1",
            location("/ibm/console/xLaunch?pageID=p1", null, null));
        assertEquals(0, openHandles(portdef));

        System.setProperty("com.ibm.isclite.platform", "3");
        // For platform 3 neither source is expected, and the port is left empty, giving localhost:
        // with nothing after the colon.
        assertEquals("https://localhost:/ibm/console/xLaunch.do?pageID=p1",
            location("/ibm/console/xLaunch?pageID=p1", null, null));
    }

    @Test
    public void contextWithUsernameReencodedOverHttpOnly() throws Exception {
        String context = token("com.ibm.isc.xlaunch.username", "admin",
            "com.ibm.isc.xlaunch.password", "secret", "other", "value");
        String prefix = base + "/ibm/console/xLaunch.do?pageID=p1&ENCCONTEXT=";
        // Over plain http the username and password are expected to be dropped and the rest
        // re-encoded, so the token is compared as decoded properties and only the prefix as text.
        String plain = location("/ibm/console/xLaunch?pageID=p1&ENCCONTEXT=" + context, null, null);
        assertEquals(prefix, plain.substring(0, prefix.length()));
        Properties expected = new Properties();
        expected.setProperty("other", "value");
        assertEquals(expected, LaunchPropertiesHelper.decodeProperties(plain.substring(prefix.length())));

        // With X-Forwarded-Proto set to https, the request goes to xLaunchAuth on the same port,
        // with the context untouched.
        assertEquals("https://localhost:" + base.substring(base.lastIndexOf(':') + 1)
            + "/ibm/console/xLaunchAuth?pageID=p1&ENCCONTEXT=" + context,
            location("/ibm/console/xLaunch?pageID=p1&ENCCONTEXT=" + context, null, "https"));
    }

    /** How many of this process's open files are the given file, as Linux's /proc lists them */
    private static int openHandles(File file) throws IOException {
        int count = 0;
        // Each entry of /proc/self/fd is a link to what that descriptor refers to, so this check
        // needs Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // Compared with the canonical path, since the links hold resolved paths; a
                // descriptor closed between listing and reading throws and is skipped.
                if (Files.readSymbolicLink(fd.toPath()).toFile().equals(file.getCanonicalFile())) {
                    count++;
                }
            } catch (IOException closed) {
            }
        }
        return count;
    }

    private static void writeProperties(File file, String key, String value) throws IOException {
        Properties props = new Properties();
        props.setProperty(key, value);
        FileOutputStream out = new FileOutputStream(file);
        // The stream is closed right after the store, so the servlet reads the whole file.
        props.store(out, null);
        out.close();
    }
}
