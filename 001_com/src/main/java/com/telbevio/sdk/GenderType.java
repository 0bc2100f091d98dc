package com.telbevio.sdk;

public enum GenderType {
    MALE, FEMALE, UNKNOWN
}
