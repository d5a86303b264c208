/*
 * Stand-in for Unity's player, which is not rebuilt here: it holds the activity that hosts the
 * plug-ins and logs each message that Unity would receive under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String pGameObject, String pMethodName, String pMessage)
	{
		Log.i("Unity", pGameObject + "." + pMethodName + "(" + pMessage + ")");
	}
}
