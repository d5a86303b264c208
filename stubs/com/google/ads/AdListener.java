package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK's banner listener, which is not rebuilt here.
 */
public interface AdListener
{
	void onReceiveAd(AdView pAd);

	void onFailedToReceiveAd(AdView pAd);

	void onDismissScreen(AdView pAd);
}
