/*
 * The exception passed to onFailure, built through unexpectedError.
 */
package com.calveria.android;

/**
 * A failure handed to {@link ShieldCallback#onFailure}.
 */
public class ShieldException extends Exception {

    private ShieldException(String message, Throwable cause) {
        super(message, cause);
    }

    public static ShieldException unexpectedError(Throwable cause) {
        // The cause's message is joined as text, so a cause with no message gives "Unexpected
        // error: null".
        return new ShieldException("Unexpected error: " + cause.getMessage(), cause);
    }
}
