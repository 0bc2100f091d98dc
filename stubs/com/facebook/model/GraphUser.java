/*
 * Stand-in: a Facebook user as the Graph API gives it (Facebook SDK 3).
 */
package com.facebook.model;

public interface GraphUser {
    Object getProperty(String name);

    String getName();

    String getFirstName();

    String getLastName();

    String getBirthday();
}
