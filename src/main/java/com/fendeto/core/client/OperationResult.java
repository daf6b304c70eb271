package com.fendeto.core.client;

/**
 * Outcome of a user-facing operation: whether it worked and the message to show for it.
 */
public record OperationResult(boolean success, String message) {
    public static OperationResult success(String message) {
        return new OperationResult(true, message);
    }

    public static OperationResult failure(String message) {
        return new OperationResult(false, message);
    }
}
