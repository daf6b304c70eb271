/*
 * Holds the mod's identifier and display name as shared constants.
 */
package com.fendeto;

public final class FendeToConstants {
    public static final String MOD_ID = "fendeto";
    public static final String MOD_NAME = "FendeTo";

    private FendeToConstants() {
    }
}
