package com.ibm.isclite.servlet;

import com.ibm.isc.api.xlaunch.LaunchPropertiesHelper;
import com.ibm.isclite.platform.ProductInfoImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * xLaunch Servlet handler for incoming requests
 */
public class xLaunchServlet extends HttpServlet {
    private static String CLASSNAME = "xLaunchServlet";

    private static Logger logger = Logger.getLogger(xLaunchServlet.class.getName());

    /**
     * init method
     * 
     */
    public void init() throws ServletException {
        String METHODNAME = "init";
        if (logger.isLoggable(Level.FINE))
            logger.entering(CLASSNAME, METHODNAME);

        super.init();
    } // end method init

    /**
     * DoGet method
     * 
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        String METHODNAME = "doGet";
        if (logger.isLoggable(Level.FINE))
            logger.entering(CLASSNAME, METHODNAME);

        // Find & retrieve the PageID and Context String
        HttpRequestDecoder httpRequestDecoder = new HttpRequestDecoder(req, false);
        Hashtable reqParms = httpRequestDecoder.getKeyValues();
        // checkURI returns null if error, otherwise it adds the pageID and Context sent into the parms.
        reqParms = checkURI(req, reqParms);
        // Find the protocol (http/https), if we have the context and if we have a username in the context.
        Hashtable props = setBooleans(req, reqParms);

        // If Debug is set, log attributes in incoming request
        if (logger.isLoggable(Level.FINE)) {
            Enumeration attrNames = req.getAttributeNames();
            while (attrNames.hasMoreElements()) {
                String attrName = (String) attrNames.nextElement();
                logger.logp(Level.FINE, CLASSNAME, METHODNAME, "+++++req.Attributes -> "
                    + attrName);
            }
        }

        // Build redirect URL with the Page ID and Context string
        String newURL = buildNewURL(req, reqParms, props);

        if (newURL == null) {
            // If Null was returned buildNewURL should have already written messages to the logs.
            if (logger.isLoggable(Level.SEVERE))
                logger.logp(Level.SEVERE, CLASSNAME, METHODNAME,
                    "Error while building the new URL, exiting without redirect.");
        } else {
            // If non null was returned send a redirect
            resp.sendRedirect(newURL);
        }

        if (logger.isLoggable(Level.FINE))
            logger.exiting(CLASSNAME, METHODNAME);

    } // end method doGet

    /**
     * DoPost method
     * 
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        String METHODNAME = "doPost";
        if (logger.isLoggable(Level.FINE))
            logger.entering(CLASSNAME, METHODNAME);

        // Find & retrieve the PageID and Context String
        HttpRequestDecoder httpRequestDecoder = new HttpRequestDecoder(req, true);
        Hashtable reqParms = httpRequestDecoder.getKeyValues();
        // checkURI returns null if error, otherwise it adds the pageID and Context sent into the parms.
        reqParms = checkURI(req, reqParms);
        // Find if we have the context and if we have a username in the context.
        Hashtable props = setBooleans(req, reqParms);

        // If Debug is set, log attributes in incoming request
        if (logger.isLoggable(Level.FINE)) {
            Enumeration attrNames = req.getAttributeNames();
            while (attrNames.hasMoreElements()) {
                String attrName = (String) attrNames.nextElement();
                logger.logp(Level.FINE, CLASSNAME, METHODNAME, "+++++req.Attributes -> "
                    + attrName);
            }
        }

        // Build redirect URL with the Page ID and Context string
        String newURL = buildNewURL(req, reqParms, props);

        if (newURL == null) {
            // If Null was returned buildNewURL should have already written messages to the logs.
            if (logger.isLoggable(Level.SEVERE))
                logger.logp(Level.SEVERE, CLASSNAME, METHODNAME,
                    "Error while building the new URL, exiting without redirect.");
        } else {
            // If non null was returned send a redirect.
            resp.sendRedirect(newURL);
        }

        if (logger.isLoggable(Level.FINE))
            logger.exiting(CLASSNAME, METHODNAME);

    } // end method doPost

    private Hashtable checkURI(HttpServletRequest req, Hashtable reqParms) {
        String METHODNAME = "checkURI";
        if (logger.isLoggable(Level.FINE))
            logger.entering(CLASSNAME, METHODNAME);

        String requestURIString = req.getRequestURI();
        if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CLASSNAME, METHODNAME, "request Method:"
                + req.getMethod());
            logger.logp(Level.FINE, CLASSNAME, METHODNAME, "request URI:"
                + requestURIString);
        }
        String contextPath = req.getContextPath() + req.getServletPath();

        if (requestURIString == null) {
            // The incoming request has a null URI, does nothing
            if (logger.isLoggable(Level.SEVERE)) {
                logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "Null request URI");
                logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "Request URI:"
                    + requestURIString);
            }
            reqParms = null;
            return reqParms;
        } else if (requestURIString.length() < 1) {
            // The incoming request has an empty URI, does nothing
            if (logger.isLoggable(Level.SEVERE)) {
                logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "Empty request URI");
                logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "Request URI:"
                    + requestURIString);
            }
            reqParms = null;
            return reqParms;
        } // end if

        if (parmsInURI(req, contextPath)) {
            String delims = "/";
            parseURI(requestURIString, delims, reqParms);
        } // end if

        if (logger.isLoggable(Level.FINE))
            logger.exiting(CLASSNAME, METHODNAME);

        return reqParms;
    } // end method checkURI

    protected boolean parmsInURI(HttpServletRequest req, String contextPath) {
        String METHODNAME = "parmsInURI";
        if (logger.isLoggable(Level.FINE))
            logger.entering(CLASSNAME, METHODNAME);

        // The URI carries parameters when it is longer than the context and servlet path.
        boolean hasTokens = false;
        String stringURI = null;
        try {
            stringURI = req.getRequestURI();
            if (stringURI.length() > contextPath.length())
                hasTokens = true;

            if (logger.isLoggable(Level.FINE))
                logger.logp(Level.FINE, CLASSNAME, METHODNAME, "URI with parms:"
                    + hasTokens);
        } catch (Exception e) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.logp(Level.SEVERE, CLASSNAME, METHODNAME,
                    "Exception while parsing the Servlet Request:" + e);
                logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "Request URI:"
                    + stringURI);
            } // end if
        } // end try/catch

        if (logger.isLoggable(Level.FINE))
            logger.exiting(CLASSNAME, METHODNAME);

        return hasTokens;
    } // end method parmsInURI

    protected void parseURI(String uri, String delims, Hashtable reqParms) {
        String METHODNAME = "parseURI";
        if (logger.isLoggable(Level.FINE))
            logger.entering(CLASSNAME, METHODNAME);

        String actionString = "action";
        String launchString = "launch";

        StringTokenizer uriParms = new StringTokenizer(uri, delims);
        while (uriParms.hasMoreTokens()) {
            String tempToken = uriParms.nextToken();
            // Look for the tokens "action" followed by "launch". Only then are the
            // following tokens taken as the pageID and the encoded context.
            if (tempToken.equals(actionString)) {
                if (uriParms.hasMoreTokens()) {
                    tempToken = uriParms.nextToken();
                    if (tempToken.equals(launchString)) {
                        if (uriParms.hasMoreTokens()) {
                            String pageID = uriParms.nextToken();
                            reqParms.put("pageID", pageID);
                            if (uriParms.hasMoreTokens()) {
                                String context = uriParms.nextToken();
                                reqParms.put("ENCCONTEXT", context);
                            } // end if hasmoreTokens()
                        } // end if context hasmoreTokens()
                    } // end if launch equals(Launch)
                } // end if hasmoreTokens()
            } // end if equals(action)
        } // end while/nextToken

        if (logger.isLoggable(Level.FINE))
            logger.exiting(CLASSNAME, METHODNAME);

    } // end method parseURI

    // Builds the redirect URL from the request parameters. If the request was not made over HTTPS
    // and carries an encoded context with a username, the context is re-encoded without username
    // and password.
    protected String buildNewURL(HttpServletRequest req, Hashtable reqParms,
        Hashtable props) {
        String METHODNAME = "buildURL";
        if (logger.isLoggable(Level.FINE))
            logger.entering(CLASSNAME, METHODNAME);

        String redirectURL = null, requestPath = null, useEnc = null;
        int containsEnc = 0;

        // Call to getSession will always create a session.
        HttpSession session = req.getSession();
        boolean HTTPS = new Boolean((String)session.getAttribute("isHTTPS")).booleanValue();
        boolean encoded = new Boolean((String)session.getAttribute("isEncoded")).booleanValue();
        boolean isUsername = new Boolean((String)session.getAttribute("isUsername")).booleanValue();

        // Encode the contents of the properties if the request was not made with HTTPS, if there is an encoded context string
        // in the request and if it has the parm username.
        if (!HTTPS && encoded && isUsername) {
            // Ensure that we don't add a user name and password in xLaunch.do
            props.remove("com.ibm.isc.xlaunch.username");
            props.remove("com.ibm.isc.xlaunch.password");
            useEnc = LaunchPropertiesHelper.encodeProperties(props);
            containsEnc = 1;
        }

        try {
            requestPath = req.getRequestURI();
            if (logger.isLoggable(Level.FINE))
                logger.logp(Level.FINE, CLASSNAME, METHODNAME, "request Method:"
                    + req.getMethod());
            if (logger.isLoggable(Level.FINE))
                logger.logp(Level.FINE, CLASSNAME, METHODNAME, "request URI:"
                    + requestPath);
            if (requestPath == null || requestPath.length() < 1) {
                // The incoming request has a null or empty URI, does nothing
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.logp(Level.SEVERE, CLASSNAME, METHODNAME,
                        "Null or Empty request URI");
                    logger
                        .logp(Level.SEVERE, CLASSNAME, METHODNAME, "Request URI:"
                            + requestPath);
                }
                removeBooleansFromSession(session);

                return redirectURL;
            } else { // A request was received that has arguments. Process it.
                if (logger.isLoggable(Level.FINE))
                    logger.logp(Level.FINE, CLASSNAME, METHODNAME,
                        "request Parameters:" + reqParms.toString());

                // Get the SSL port for the server
                String sslPort = getSSLPort();
                if (sslPort == null) {
                    // If it is not possible to resolve the SSL port then do not change the
                    // protocol and keep a relative path.
                    if (HTTPS && encoded && isUsername) {
                        redirectURL = "/ibm/console/xLaunchAuth";
                    } else {
                        redirectURL = "/ibm/console/xLaunch.do";
                    }
                } else {
                    // get the server name
                    String serverName = req.getServerName();
                    // Always build an https URL
                    if (HTTPS && encoded && isUsername) {
                        redirectURL = "https://" + serverName + ":" + sslPort
                            + "/ibm/console/xLaunchAuth";
                    } else {
                        redirectURL = "https://" + serverName + ":" + sslPort
                            + "/ibm/console/xLaunch.do";
                    }
                }

                if (!reqParms.isEmpty()) {
                    // Process the parameters
                    redirectURL += "?";
                    boolean firstParm = false;
                    if (reqParms.containsKey("pageID")) {
                        redirectURL += "pageID=" + reqParms.remove("pageID");
                        firstParm = true;
                    } // end if reqParms
                    Enumeration keys = reqParms.keys();
                    while (keys.hasMoreElements()) {
                        String tempKey = (String) keys.nextElement();
                        String tempParm = (String) reqParms.get(tempKey);
                        if (tempParm == null || tempParm.length() < 1) {
                            continue;
                        } else {
                            if (firstParm) {
                                if ((tempKey.trim()).toUpperCase().equals("ENCCONTEXT")
                                    && containsEnc == 1) {
                                    redirectURL += "&" + tempKey + "=" + useEnc;
                                } else {
                                    redirectURL += "&" + tempKey + "=" + tempParm;
                                } // end if containsEnc ENCCONTEXT
                            } else {
                                if ((tempKey.trim()).toUpperCase().equals("ENCCONTEXT")
                                    && containsEnc == 1) {
                                    redirectURL += tempKey + "=" + useEnc;
                                } else {
                                    redirectURL += tempKey + "=" + tempParm;
                                } // end if containsEnc ENCCONTEXT
                                firstParm = true;
                            } // end if firstParm
                        } // end if tempParm null
                    } // end while/hasMoreElements
                } // end if reqParms.isEmpty()
                if (logger.isLoggable(Level.FINE))
                    logger.logp(Level.FINE, CLASSNAME, METHODNAME, "redirect URL:"
                        + redirectURL);

            } // end if/else requestPath

        } catch (Exception e) {
            removeBooleansFromSession(session);

            if (logger.isLoggable(Level.SEVERE)) {
                logger.logp(Level.SEVERE, CLASSNAME, METHODNAME,
                    "Exception while parsing the Servlet Request:" + e);
                logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "Request URI:"
                    + requestPath);
            } // end if
        } // end try/catch

        removeBooleansFromSession(session);

        if (logger.isLoggable(Level.FINE))
            logger.logp(Level.FINE, CLASSNAME, METHODNAME, "redirect URL:" + redirectURL);
        if (logger.isLoggable(Level.FINE))
            logger.exiting(CLASSNAME, METHODNAME);
        return redirectURL;
    } // end method buildNewURL

    // Returns the SSL port for this server or null.
    private String getSSLPort() {
        final String METHODNAME = "getSSLPort";
        if (logger.isLoggable(Level.FINE))
            logger.entering(CLASSNAME, METHODNAME);

        String sslPort = null;
        // Platform 1 reads the port from the webcontainer settings, platforms 0 and 2
        // read it from portdef.props, any other platform gets an empty port.
        if (new ProductInfoImpl().getPlatform() == 1) {
            Integer securePort = getSecurePort("/ibm/console");
            if (logger.isLoggable(Level.FINE))
                logger.logp(Level.FINE, CLASSNAME, METHODNAME,
                    "getSecurePort( '/ibm/console' ) returns "
                        + ((securePort == null) ? null : securePort.toString()));
            if (securePort != null) {
                // since return value is an integer we do not need to validate sslPort contents.
                sslPort = securePort.toString();
            }
        } else if (new ProductInfoImpl().getPlatform() == 0
            || new ProductInfoImpl().getPlatform() == 2) {
            String tempDir = System.getProperty("user.install.root");
            if (tempDir == null) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.logp(Level.SEVERE, CLASSNAME, METHODNAME,
                        "Cannot read SSL port from portdef.props since user.install.root is null");
                }
                return sslPort;
            } else {
                try {
                    String fileName = tempDir + java.io.File.separator + "properties"
                        + java.io.File.separator + "portdef.props";
                    if (logger.isLoggable(Level.FINE))
                        logger.logp(Level.FINE, CLASSNAME, METHODNAME,
                            "reading SSL Port from: " + fileName);
                    FileInputStream portdefPropsStream = new FileInputStream(fileName);
                    if (portdefPropsStream != null) {
                        PropertyResourceBundle b = new PropertyResourceBundle(
                            portdefPropsStream);
                        portdefPropsStream.close();
                        sslPort = (String) b.handleGetObject("WC_adminhost_secure");
                        if (sslPort == null) {
                            if (logger.isLoggable(Level.SEVERE)) {
                                logger
                                    .logp(Level.SEVERE, CLASSNAME, METHODNAME,
                                        "Cannot read SSL port from portdef.props.");
                            }
                        }
                    }
                } catch (FileNotFoundException fnfe) {
                    if (logger.isLoggable(Level.SEVERE)) {
                        logger.logp(Level.SEVERE, CLASSNAME, METHODNAME,
                            "Error reading SSL port from portdef.props, file not found. "
                                + fnfe);
                    }
                } catch (IOException ioe) {
                    if (logger.isLoggable(Level.SEVERE)) {
                        logger.logp(Level.SEVERE, CLASSNAME, METHODNAME,
                            "Error reading SSL port from portdef.props, IO exception. "
                                + ioe);
                    }
                } // end try/catch
            } // end if/else tmpDir
        } else {
            sslPort = "";
        } // end if/else 
        if (sslPort == null) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.logp(Level.SEVERE, CLASSNAME, METHODNAME,
                    "Cannot read SSL port from system properties.");
            }
        }

        if (logger.isLoggable(Level.FINE))
            logger.logp(Level.FINE, CLASSNAME, METHODNAME, "SSL Port is: " + sslPort);
        if (logger.isLoggable(Level.FINE))
            logger.exiting(CLASSNAME, METHODNAME);
        return sslPort;
    } // end method getSSLPort

    /**
     * Finds and returns an https port for the specified context root
     * 
     * @param contextRoot
     *        specified Context Root
     * @return https port or null (no port)
     * 
     *        The virtualhost file entry for the context root limits the allowed ports. If no
     *        entry exists the first defined sslPort is returned.
     */
    private Integer getSecurePort(final String contextRoot) {
        final String METHODNAME = "getSecurePort";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, METHODNAME, contextRoot);

        String sslPorts = System.getProperty("com.ibm.pvc.webcontainer.port.secure");
        if (logger.isLoggable(Level.FINE))
            logger.logp(Level.FINE, CLASSNAME, METHODNAME,
                "Defined webcontainer secure ports: " + sslPorts);

        Vector tmpPorts = new Vector();
        StringTokenizer pt = new StringTokenizer(sslPorts, "[,]");
        while (pt.hasMoreTokens()) {
            String p = pt.nextToken();
            if ((p != null) & (p.length() > 0))
                tmpPorts.add(new Integer(p.trim()));
        }

        Integer[] ports = (Integer[]) tmpPorts.toArray(new Integer[0]);
        if (logger.isLoggable(Level.FINE))
            logger.logp(Level.FINE, CLASSNAME, METHODNAME, "Parsed port count: "
                + ports.length);

        if (ports.length == 0) {
            if (logger.isLoggable(Level.WARNING))
                logger.logp(Level.WARNING, CLASSNAME, METHODNAME,
                    "Webcontainer specifies no secure ports.");
            if (logger.isLoggable(Level.FINER))
                logger.exiting(CLASSNAME, METHODNAME, null);
            return null;
        }

        String vhfile = System
            .getProperty("com.ibm.pvc.webcontainer.vhost.configfile");
        if (logger.isLoggable(Level.FINE))
            logger.logp(Level.FINE, CLASSNAME, METHODNAME, "vhfile: " + vhfile);

        Properties vha = new Properties();
        try (FileInputStream vhaStream = new FileInputStream(vhfile)) {
            vha.load(vhaStream);
        } catch (IOException e) {
            logger.logp(Level.WARNING, CLASSNAME, "getSecurePort",
                "IOException loading vhost properties: " + e.getMessage());
        }

        String contextRootPortsEntry = (String) vha.get(contextRoot);
        if (logger.isLoggable(Level.FINE))
            logger.logp(Level.FINE, CLASSNAME, METHODNAME,
                "Virtualhost mapping for CR '" + contextRoot + "': "
                    + contextRootPortsEntry);

        if (contextRootPortsEntry == null) {
            if (logger.isLoggable(Level.FINER))
                logger.exiting(CLASSNAME, METHODNAME, ports[0].toString());
            return ports[0];
        }

        // the port
        String allowedPorts = null;
        // The entry is either host:ports or just ports
        if (contextRootPortsEntry.indexOf(':') != -1) {
            StringTokenizer pt2 = new StringTokenizer(contextRootPortsEntry, ":");
            pt2.nextToken(); // host
            allowedPorts = pt2.nextToken(); // port
        } else {
            allowedPorts = contextRootPortsEntry;
        }

        if (logger.isLoggable(Level.FINE))
            logger.logp(Level.FINE, CLASSNAME, METHODNAME, "allowedPorts for CR '"
                + contextRoot + "': " + allowedPorts);

        for (int i = 0; i < ports.length; i++) {
            if (checkPortAccessibility(ports[i].toString(), allowedPorts)) {
                if (logger.isLoggable(Level.FINER))
                    logger.exiting(CLASSNAME, METHODNAME, ports[i].toString());
                return ports[i];
            }
        }

        if (logger.isLoggable(Level.WARNING))
            logger.logp(
                Level.WARNING,
                CLASSNAME,
                METHODNAME,
                "None of the webcontainer's secure ports ('" + sslPorts
                    + "') is allowed by the virtualhost.properties entry for this context root ('"
                    + contextRootPortsEntry + "').");
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, METHODNAME, null);

        return null;
    } // End method getSecurePort

    /**
     * Checks if the given https port is accessible via the virtualhost key. Assumes https port.
     * 
     * @param port
     *        the given https port
     * @param allowedPorts
     *        ports from the virtualhost.properties file
     * @return true if port accessible given virtualhost entry or allowedPorts is empty
     */
    private boolean checkPortAccessibility(final String port, final String allowedPorts) {
        StringTokenizer portTokens = new StringTokenizer(allowedPorts, "[,]");

        if (!portTokens.hasMoreTokens())
            return true;

        while (portTokens.hasMoreTokens()) {
            String allowedPort = portTokens.nextToken();
            if (allowedPort.equalsIgnoreCase("*"))
                return true;

            if (allowedPort.equalsIgnoreCase(port))
                return true;
        }
        return false;
    } // end method checkPortAccessibility

    /**
     * Determines if incoming request is using https, if there was an encoded context string passed into the request and if it contained a username. The
     * results are stored as booleans in the session.
     * 
     * @param HttpServletRequest
     * @param Hashtable
     * 
     * @return Hashtable with the decoded context properties
     */
    private Hashtable setBooleans(HttpServletRequest req, Hashtable reqParms) {
        String METHODNAME = "setBooleans";
        if (logger.isLoggable(Level.FINE))
            logger.entering(CLASSNAME, METHODNAME);

        Hashtable tempProperties = new Hashtable();
        boolean isHTTPS = false;
        boolean isEncoded = false;
        boolean isUsername = false;

        if (req.getScheme().equals("https"))
            isHTTPS = true;

        // get encoded context parameters
        Enumeration allParms = reqParms.keys();
        while (allParms.hasMoreElements()) {
            String tempString = (String) allParms.nextElement();
            if (tempString.trim().toUpperCase().equals("ENCCONTEXT")) {
                isEncoded = true;
                tempProperties.putAll(LaunchPropertiesHelper.decodeProperties((String) reqParms.get(tempString)));
            } // end if toUpperCase().equals("ENCCONTEXT")
        } // end while hasMoreElements()

        if(tempProperties.containsKey("com.ibm.isc.xlaunch.username")){
        	isUsername = true;
        } // end if contains username

        if (logger.isLoggable(Level.FINE))
            logger.logp(Level.FINE, CLASSNAME, METHODNAME, "isHTTPS is: " + isHTTPS);
        if (logger.isLoggable(Level.FINE))
            logger.logp(Level.FINE, CLASSNAME, METHODNAME, "isEncoded is: " + isEncoded);
        if (logger.isLoggable(Level.FINE))
            logger.logp(Level.FINE, CLASSNAME, METHODNAME, "isUsername is: " + isUsername);

        // 
        // Assign booleans to Session and return the value
        // 
        HttpSession session = req.getSession();
        session.setAttribute("isHTTPS", Boolean.toString(isHTTPS));
        session.setAttribute("isEncoded", Boolean.toString(isEncoded));
        session.setAttribute("isUsername", Boolean.toString(isUsername));
        
        if (logger.isLoggable(Level.FINE))
            logger.exiting(CLASSNAME, METHODNAME);

        return tempProperties;
    } // end method setBooleans
    
    private void removeBooleansFromSession(HttpSession session){
       String METHODNAME = "removeBooleansFromSession";
       if(logger.isLoggable(Level.FINE))
          logger.entering(CLASSNAME, METHODNAME);
       
       session.removeAttribute("isHTTPS");
       session.removeAttribute("isEncoded");
       session.removeAttribute("isUsername");
       
       if(logger.isLoggable(Level.FINE))
          logger.exiting(CLASSNAME, METHODNAME);      
    }

} // end class
