/*
 * Stand-in: a Facebook SDK 3 reply. No request reaches Facebook here, so none comes.
 */
package com.facebook;

public class Response {
}
