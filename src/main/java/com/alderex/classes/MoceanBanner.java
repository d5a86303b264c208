/*
 * Builds one 320x50 banner: a transparent LinearLayout placed by absolute position that holds a
 * MASTAdView. The banner is built in a runnable given to runOnUiThread, so when the constructor is
 * called off the UI thread, getContainer can return null until that runnable runs. When the ad
 * view asks for a third-party ad of type admob, ThirdPartyEventHandler creates an AdMob banner
 * through mHandler. It swaps that banner into the container after a successful load, and swaps the
 * Mocean view back on failure, close or timeout. destroy nulls every view field.
 */
package com.alderex.classes;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.MASTAdView.MASTAdView;
import com.MASTAdView.MASTAdViewCore;
import com.alderex.classes.AdInterfaces.AdmobAdInterface;
import com.alderex.classes.AdInterfaces.BaseAdInterface;
import com.google.ads.AdSize;

import java.util.HashMap;

public class MoceanBanner
{
	private final Activity mActivity;
	private final Handler mHandler;

	private LinearLayout mContainer = null;
	private MASTAdView mMoceanView = null;
	
	
	/**
	 * The AdMob view currently created or shown. A non-null value is what tells
	 * restoreMoceanAdView it has something to undo.
	 */
	private View mThirdPartyView = null;
	public class ThirdPartyEventHandler implements MASTAdViewCore.MASTOnThirdPartyRequest {
		
		private BaseAdInterface thirdPartyAd;
		
		@Override
		public void event(MASTAdView sender, HashMap<String, String> params) {
			String type = params.get("type");
			String publisherId = params.get("publisherid");
			// Only admob requests with a non-empty publisherid are handled. The type is matched
			// ignoring case, but the map keys must match exactly.
			if (null==type || !type.equalsIgnoreCase("admob")) return;
			if (null==publisherId || publisherId.length()<=0) return;
			
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					thirdPartyAd = createAdmobInterface();
					
					AdSize adSize = new AdSize(160, 25);
			        // Kept in the shared field so that notifyAdLoadOK can hand this same view to
			        // insertThirdPartyAdView.
			        mThirdPartyView = thirdPartyAd.createBannerAd(null, params, adSize, null, null);
			        
				}});
		}
		
		private BaseAdInterface createAdmobInterface() {
			return new AdmobAdInterface(mActivity) {
				@Override
				public void notifyAdLoadOK() {
					super.notifyAdLoadOK();
					insertThirdPartyAdView(mThirdPartyView);
				}

				@Override
				public void notifyAdLoadFailed() {
					restoreMoceanAdView();
				}

				@Override
				public void notifyAdClosed() {
					restoreMoceanAdView();
				}

				@Override
				public void notifyAdTimedOut() {
					restoreMoceanAdView();
				}
			};
		}

		
		public void insertThirdPartyAdView(final View v)
		{
			mHandler.post(new Runnable()
			{

				public void run()
				{
					if(v!=null)
					{
						mContainer.removeAllViews();						
						// The AdMob view replaces the Mocean view and is given the full 320x50
						// slot.
						mContainer.addView(v, new ViewGroup.LayoutParams(nBannerSizeX, nBannerSizeY));
						v.setVisibility(View.VISIBLE);
						mContainer.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		private void restoreMoceanAdView()
		{
			mHandler.post(new Runnable()
			{
				
				public void run()
				{
					// Acting only while a third-party view exists means repeated failure, close or
					// timeout notices restore the Mocean view once.
					if(mThirdPartyView != null)
					{			
						mContainer.removeAllViews();						
						mContainer.addView( mMoceanView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT) );
						
						if (mThirdPartyView instanceof WebView)
							((WebView)mThirdPartyView).destroy();
						
						mThirdPartyView = null;
						
						mMoceanView.update();
					}
				}
			});
		}

		
	}  // End of ThirdPartyEventHandler
	
	/**
	 * Used for the container's layout, the AdMob slot and the ad view's size limits: width 320,
	 * and height from 40 (50 minus 10) to 50.
	 */
	private final int nBannerSizeX = 320;
	private final int nBannerSizeY = 50;
	
	public LinearLayout getContainer()
	{
		return mContainer;
	}
	
	public MoceanBanner(final Activity pActivity, final Handler pHandler, final int pSite, final int pZone, final int pLeft, final int pTop, final int pUpdateTime, final boolean pInternalBrowser)
	{
		mActivity = pActivity;
		mHandler = pHandler;
		
		// runOnUiThread runs this at once on the UI thread but posts it from any other thread.
		// Until it runs, every field set below stays null, which reposition, show and destroy
		// check for.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				
				// create container
				mContainer = new LinearLayout(mActivity);
				mContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(nBannerSizeX, nBannerSizeY, pLeft, pTop));
				mContainer.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				mContainer.setBackgroundColor(Color.TRANSPARENT);
				
				
				// create ad
				mMoceanView = new MASTAdView(mActivity, pSite, pZone);
				mMoceanView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				mMoceanView.setPadding(0, 0, 0, 0);
				mMoceanView.setTest(false);
				mMoceanView.setUpdateTime(pUpdateTime);
				mMoceanView.setMinSizeX(nBannerSizeX);
				mMoceanView.setMinSizeY(nBannerSizeY-10);
				mMoceanView.setMaxSizeX(nBannerSizeX);
				mMoceanView.setMaxSizeY(nBannerSizeY);
				mMoceanView.setBackgroundColor(Color.TRANSPARENT);
				mMoceanView.setInternalBrowser(pInternalBrowser);
				mMoceanView.includeUDID();
				// Routes this view's third-party ad requests to the swap logic in
				// ThirdPartyEventHandler.
				mMoceanView.setOnThirdPartyRequest(new ThirdPartyEventHandler());
				
				
				// start ad executing
				mMoceanView.update();
				
				// fill ad in container
				mContainer.addView(mMoceanView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				mContainer.setVisibility(View.VISIBLE);
			}
		});
		
	}

	
	public void reposition(final int pLeft, final int pTop)
	{
		mActivity.runOnUiThread(new Runnable(){
			public void run() {
				// Null both before the constructor's runnable has run and after destroy.
				if (mContainer != null)
					mContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(nBannerSizeX, nBannerSizeY, pLeft, pTop));
			}
		});
	}
	

	public void show()
	{
		// Runs on the caller's thread, unlike reposition and destroy. Before setup or after
		// destroy it does nothing.
		if(mContainer != null && mMoceanView != null)
			mMoceanView.show();
	}
	
	
	/**
	 * Detaches the container from its layout and releases both ad views. All fields are then null,
	 * so show and reposition become no-ops.
	 */
	public void destroy() 
	{
		mActivity.runOnUiThread(new Runnable(){
			public void run() {
				if (mContainer != null)
				{
					mContainer.removeAllViews();
					
					// A parent is detached from only when it is an AbsoluteLayout, as
					// MoceanAndroid uses.
					if(mContainer.getParent() != null && mContainer.getParent() instanceof AbsoluteLayout)
					{
						((AbsoluteLayout)mContainer.getParent()).removeView(mContainer);
					}
				}
				
				if(mThirdPartyView != null)
				{
					if (mThirdPartyView instanceof WebView)
						((WebView)mThirdPartyView).destroy();
					
					mThirdPartyView = null;
				}
				
				if (mMoceanView != null)
					mMoceanView.destroy();
				
				mThirdPartyView = null;
				mMoceanView = null;
				mContainer = null;
			}
		});
	}
}
