package com.telbevio.sdk;

public enum ZeeBarType {
    TOP, BOTTOM, LEVEL
}
