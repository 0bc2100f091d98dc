/*
 * getLicenseStatus reports LICENSED on every call, with no check.
 */
package com.jalrorel.game.montezuma2;

public class LicenseProvider {

    public LicenseProvider() {
    }

    public LicenseStatus getLicenseStatus() {
        return LicenseStatus.LICENSED;
    }
}
