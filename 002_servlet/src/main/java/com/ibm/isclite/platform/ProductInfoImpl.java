package com.ibm.isclite.platform;

/**
 * Information on the product that the console runs in.
 */
public class ProductInfoImpl {

    /** System property that names the platform the console runs on */
    private static final String PLATFORM_PROPERTY = "com.ibm.isclite.platform";

    /**
     * @return the platform that the console runs on, 0 when the property is unset
     */
    public int getPlatform() {
        return Integer.getInteger(PLATFORM_PROPERTY, 0).intValue();
    }
}
