/*
 * Stand-in for the legacy AdMob SDK's banner, which is not rebuilt here: a plain view that asks no
 * ad server. loadAd answers that the ad was received, later, on the main looper.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
	private AdListener mAdListener;

	public AdView(Activity pActivity, AdSize pAdSize, String pPublisherId)
	{
		super(pActivity);
	}

	public void setAdListener(AdListener pAdListener)
	{
		mAdListener = pAdListener;
	}

	public void loadAd(AdRequest pRequest)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (mAdListener != null)
					mAdListener.onReceiveAd(AdView.this);
			}
		});
	}
}
