package com.telbevio.sdk;

/**
 * How a loaded image is kept in memory: MEMORY_SAVING decodes it down to the target size, with
 * 16-bit colour.
 */
public enum CacheStrategy {
    MEMORY_SAVING, QUALITY
}
