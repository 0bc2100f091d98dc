package com.telbevio.sdk;

/**
 * Hears the top menu; no screen listens to it.
 */
public interface TopMenuListener {
}
