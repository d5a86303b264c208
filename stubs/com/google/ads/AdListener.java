/*
 * Stand-in for the legacy AdMob SDK's banner listener, which is not rebuilt here.
 */
package com.google.ads;

public interface AdListener
{
	void onReceiveAd(AdView pAd);

	void onFailedToReceiveAd(AdView pAd);

	void onDismissScreen(AdView pAd);
}
