/*
 * Holds the SDK version name and numeric version code constants.
 */
package com.brarenor.pos.sdk;

public class CILConstants {
    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE = 2018111611;
}
