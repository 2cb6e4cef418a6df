/* Stand-in for the AdMob SDK's Ad (see README, "Stand-ins"): no ads are served here. */
package com.google.ads;

public interface Ad
{
}
