package com.telbevio.sdk;

/**
 * A reply lacks a parameter that it must carry.
 */
public class MissingParamException extends RuntimeException {
    public MissingParamException(final String message) {
        super(message);
    }
}
