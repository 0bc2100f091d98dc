package javax.microedition.marketbilling;

public class BillingConstants
{
	/**
	 * Marks a request with no market id. Such requests are never registered for a response.
	 */
	public static long NO_REQUEST_ID = -1;
}
