/*
 * Stand-in for the Mocean ad SDK's banner view, which is not rebuilt here: it asks no ad server.
 * update() logs the ad request under the tag "MASTAdView", the view stays hidden until show(), and
 * a run plays the ad server through getOnThirdPartyRequest().
 */
package com.MASTAdView;

import android.content.Context;
import android.util.Log;

public class MASTAdView extends MASTAdViewCore
{
	private final int mSite;
	private final int mZone;
	private MASTOnThirdPartyRequest mOnThirdPartyRequest;

	public MASTAdView(Context pContext, int pSite, int pZone)
	{
		super(pContext);
		mSite = pSite;
		mZone = pZone;
		setVisibility(INVISIBLE);
	}

	public void setTest(boolean pTest) {}

	public void setUpdateTime(int pSeconds) {}

	public void setMinSizeX(int pSize) {}

	public void setMinSizeY(int pSize) {}

	public void setMaxSizeX(int pSize) {}

	public void setMaxSizeY(int pSize) {}

	public void setInternalBrowser(boolean pInternalBrowser) {}

	public void includeUDID() {}

	public void setOnThirdPartyRequest(MASTOnThirdPartyRequest pHandler)
	{
		mOnThirdPartyRequest = pHandler;
	}

	public MASTOnThirdPartyRequest getOnThirdPartyRequest()
	{
		return mOnThirdPartyRequest;
	}

	public void update()
	{
		Log.i("MASTAdView", "ad request: site " + mSite + ", zone " + mZone);
	}

	public void show()
	{
		setVisibility(VISIBLE);
	}
}
