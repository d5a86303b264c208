package com.alderex.classes.AdInterfaces;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashMap;

/**
 * Fills a banner slot with an AdMob banner for the ad server's "publisherid".
 */
public class AdmobAdInterface extends BaseAdInterface
{
	private final Activity mActivity;
	
	public AdmobAdInterface(Activity pActivity)
	{
		mActivity = pActivity;
	}

	/**
	 * Uses its own activity and no targeting, so pContext, pKeywords and pLocation are not read.
	 */
	@Override
	public View createBannerAd(Context pContext, HashMap<String, String> params, AdSize adSize, String pKeywords, Location pLocation)
	{
		AdView adView = new AdView(mActivity, adSize, params.get("publisherid"));
		adView.setAdListener(new AdListener()
		{
			public void onReceiveAd(AdView pAd)
			{
				notifyAdLoadOK();
			}

			public void onFailedToReceiveAd(AdView pAd)
			{
				notifyAdLoadFailed();
			}

			public void onDismissScreen(AdView pAd)
			{
				notifyAdClosed();
			}
		});
		adView.loadAd(new AdRequest());
		return adView;
	}
}
