package com.ibm.isc.api.xlaunch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;

/**
 * Encodes launch properties into one token that stands both as a URL path segment and as a
 * query value, and decodes them back: the properties' text in URL-safe Base64.
 */
public class LaunchPropertiesHelper {

    public static String encodeProperties(Map properties) {
        Properties props = new Properties();
        props.putAll(properties);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            props.store(out, null);
        } catch (IOException e) {
            // A ByteArrayOutputStream does not throw
            throw new IllegalStateException(e);
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(out.toByteArray());
    }

    public static Properties decodeProperties(String encoded) {
        Properties props = new Properties();
        try {
            props.load(new ByteArrayInputStream(Base64.getUrlDecoder().decode(encoded)));
        } catch (IOException e) {
            // A ByteArrayInputStream does not throw
            throw new IllegalStateException(e);
        }
        return props;
    }
}
