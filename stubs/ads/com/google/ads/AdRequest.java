/* Stand-in for the AdMob SDK's AdRequest (see README, "Stand-ins"): it only carries the test flag. */
package com.google.ads;

public class AdRequest
{
	public enum ErrorCode
	{
		NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST
	}

	/**
	 * Here setTesting only stores the flag; the SDK's AdRequest also takes keywords, a location
	 * and test devices.
	 */
	private boolean testing;

	public void setTesting(boolean testing)
	{
		this.testing = testing;
	}
}
