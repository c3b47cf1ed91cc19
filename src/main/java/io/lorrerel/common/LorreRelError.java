/*
 * A checked exception, so every server call that throws it must be caught; the callers shown turn
 * it into an onFailure call.
 */
package io.lorrerel.common;

/**
 * An error from the SDK or the LorreRel server: a code and a message.
 */
public class LorreRelError extends Exception {
    private final int code;

    public LorreRelError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
