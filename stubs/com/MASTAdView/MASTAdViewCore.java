/*
 * Stand-in for the Mocean ad SDK's view base, which is not rebuilt here: a plain WebView with the
 * handler type for the ad server's third-party requests.
 */
package com.MASTAdView;

import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;

public class MASTAdViewCore extends WebView
{
	public interface MASTOnThirdPartyRequest
	{
		void event(MASTAdView sender, HashMap<String, String> params);
	}

	public MASTAdViewCore(Context pContext)
	{
		super(pContext);
	}
}
