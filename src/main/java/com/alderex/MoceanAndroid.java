/*
 * Keeps a set of MoceanBanner ads on Unity's current activity, each identified by the list index
 * that Init returns. Show, Reposition and Kill take that index. The first Init also adds, on the
 * UI thread, a full-screen AbsoluteLayout that holds every banner's container.
 */
package com.alderex;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.alderex.classes.MoceanBanner;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class MoceanAndroid
{
	private static MoceanAndroid _instance = null;
	private AbsoluteLayout _layout = null;	
	
	private final Handler handler;
	private Activity activity = null;
	private List<MoceanBanner> adserverViewList;
	
	public static MoceanAndroid instance()
	{
		if (_instance == null)
			_instance = new MoceanAndroid();
		Log.i("MOCEAN!!", "INSTACE___!!!!!!!!");
		return _instance;
	}

	
	public int Init(final int site, final int zone, final int left, final int top, final int updateTime, final boolean internalBrowser)
	{
		// Listed here, so its id is known on return. The banner's own post builds its container
		// before the one below adds it.
		final MoceanBanner adserverView = new MoceanBanner( activity, handler, site, zone, left, top, updateTime, internalBrowser );
		
		adserverViewList.add(adserverView);
		
		// add to activity
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (_layout == null)
				{
					_layout = new AbsoluteLayout(activity);
					activity.addContentView(_layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				}
				
				_layout.addView( adserverView.getContainer() );
			}
		});
		// Ids are list positions: the first Init returns 0, the second returns 1.
		return adserverViewList.size() - 1;	
	}

	public void Show(final int adID)
	{
		activity.runOnUiThread(new Runnable(){
			public void run()
			{
				// An out-of-range id throws here on the UI thread, not in the caller.
				adserverViewList.get(adID).show();
			}
		});
	}

	public void Reposition(final int adID, final int left, final int top)
	{
		adserverViewList.get(adID).reposition( left, top );
	}

	
	/**
	 * The destroyed banner stays in the list, so the ids of later banners keep their positions.
	 */
	public void Kill(int adID)
	{
		adserverViewList.get(adID).destroy();
	}

	public MoceanAndroid()
	{
		activity = UnityPlayer.currentActivity;
		adserverViewList = new ArrayList<MoceanBanner>();
		// This main-looper handler is shared with every banner this object creates.
		handler = new Handler(activity.getMainLooper());
	}
	
}
