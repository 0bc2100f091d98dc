package unnamed;

import com.telbevio.sdk.ZeeApplication;

/**
 * Adds nothing; all behaviour comes from ZeeApplication.
 */
public class ZeeApp extends ZeeApplication {
}
