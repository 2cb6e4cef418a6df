/* Stand-in for the AdMob SDK's AdSize (see README, "Stand-ins"): the two sizes the app asks for, in dp. */
package com.google.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_MRECT = new AdSize(300, 250);

	final int width, height;

	private AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
