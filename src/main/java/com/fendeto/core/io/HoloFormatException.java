/*
 * Checked error for malformed input; the config store raises it when the JSON root is not an
 * object.
 */
package com.fendeto.core.io;

public final class HoloFormatException extends Exception {
    public HoloFormatException(String message) {
        super(message);
    }

    public HoloFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
