/*
 * Checked error whose message explains why a selection export was refused.
 */
package com.fendeto.core.export;

public final class HoloExportException extends Exception {
    public HoloExportException(String message) {
        super(message);
    }
}
