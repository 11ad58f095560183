package com.drateto.securities.utility;

/**
 * Signing with the user's certificate (CA) failed.
 */
public class SignCAException extends Exception {
    public SignCAException(String message) {
        super(message);
    }

    public SignCAException(String message, Throwable cause) {
        super(message, cause);
    }
}
