/*
 * Application class that adds nothing to ZeeApplication.
 */
package com.jalrorel.game.montezuma2;

import com.telbevio.sdk.ZeeApplication;

public class ZeeApp extends ZeeApplication {
}
