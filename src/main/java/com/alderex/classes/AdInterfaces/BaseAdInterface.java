package com.alderex.classes.AdInterfaces;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alderex.MoceanConstants;
import com.google.ads.AdSize;

import java.util.HashMap;

/**
 * A third-party ad network that fills a banner slot. Subclasses create the banner view and report
 * its events through the notify methods.
 */
public abstract class BaseAdInterface
{
	/**
	 * Creates and loads a banner for the ad server's params at adSize. pContext, pKeywords and
	 * pLocation may be null for the interface's own defaults.
	 */
	public abstract View createBannerAd(Context pContext, HashMap<String, String> params, AdSize adSize, String pKeywords, Location pLocation);
	
	/**
	 * The loaded banner keeps its slot for THIRDPARTY_BANNER_UPDATE_TIME seconds, then
	 * notifyAdTimedOut is called on the main thread.
	 */
	public void notifyAdLoadOK()
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			public void run()
			{
				notifyAdTimedOut();
			}
		}, MoceanConstants.THIRDPARTY_BANNER_UPDATE_TIME * 1000L);
	}

	public void notifyAdLoadFailed()
	{
	}

	public void notifyAdClosed()
	{
	}

	public void notifyAdTimedOut()
	{
	}
}
