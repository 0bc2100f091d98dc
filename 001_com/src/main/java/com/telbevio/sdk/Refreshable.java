package com.telbevio.sdk;

public interface Refreshable {
    void refreshLater();
}
