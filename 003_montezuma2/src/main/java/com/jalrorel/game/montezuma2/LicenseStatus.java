/*
 * Three possible outcomes of a license check: licensed, not licensed, or retry.
 */
package com.jalrorel.game.montezuma2;

public enum LicenseStatus {
    LICENSED, NOT_LICENSED, RETRY
}
