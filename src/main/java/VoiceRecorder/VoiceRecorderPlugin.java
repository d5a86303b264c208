/*
 * Bridges a voice recorder to a Unity game object. startRecording installs a listener that
 * forwards recorder events to "VoiceRecorderAndroidManager" through a UnitySendMessage found by
 * reflection. The listener's noise check averages byte levels over a sliding window in mAmounts
 * and counts down elapsedSamples. It returns false once the average has stayed at or below
 * mNoiseLevel for defElapsedSamples checks in a row. The setters change the values that the next
 * check reads.
 */
package VoiceRecorder;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public  class VoiceRecorderPlugin { 	
	private static final String LOG_TAG = "VoiceRecorder";
	private static VoiceRecorderPlugin mInstance;
	private VoiceRecorder_2 mRecorder;
	private Activity mNativeActivity;	
	/**
	 * Countdown of quiet checks left. It is reset to defElapsedSamples on start and whenever the
	 * average exceeds mNoiseLevel.
	 */
	private int elapsedSamples;
	private float mNoiseLevel = 0.415f;
	private int mSamplesCount = 20;
	private int defElapsedSamples = 200;
	private ArrayList<Float> mAmounts;
	private Field mUnityPlayerActivityField = null; 
	private Method mUnitySendMessageMethod = null;
	private Class<?> mUnityPlayerClass;
	
	/**
	 * Returns the one shared instance, creating it on the first call.
	 */
	public static VoiceRecorderPlugin Initialization()
	{
		if(mInstance==null)
		{
			mInstance = new VoiceRecorderPlugin();
		}		
		return mInstance;
	}
	
	public VoiceRecorderPlugin()
	{
		mAmounts = new ArrayList<Float>();
		// The lookups run in order, so one failure skips the rest. For example, if the field is
		// missing, the method reference also stays null. getActivity then falls back to
		// mNativeActivity, and every UnitySendMessage call does nothing and returns null.
		try {
			mUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			mUnityPlayerActivityField = mUnityPlayerClass.getField("currentActivity");
			mUnitySendMessageMethod = mUnityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
		}
		catch (ClassNotFoundException e) {
			Log.e (LOG_TAG, "", e);
		}
		catch (SecurityException se) {
			Log.e (LOG_TAG, "", se);
		}
		catch (NoSuchFieldException e) {
			Log.e (LOG_TAG, "", e);
		}
		catch (NoSuchMethodException e) {
			Log.e (LOG_TAG, "", e);
		}
	}
	
	public Activity getActivity(){	
		
		if(mUnityPlayerActivityField!=null)
		{
			try {
				return (Activity) mUnityPlayerActivityField.get(mUnityPlayerClass);
			}
			catch (IllegalArgumentException e) {
				Log.e (LOG_TAG, "", e);
			} 
			catch (IllegalAccessException e) {
				Log.e (LOG_TAG, "", e);
			}
		}
		
		return mNativeActivity;
	}
	
	private Object UnitySendMessage (String gameObject, String methodName, String message)
	{
		Object result = null; 

		if (mUnitySendMessageMethod != null) {
			try {
				result = mUnitySendMessageMethod.invoke (null, gameObject, methodName, message);
			} 
			catch (IllegalArgumentException e) {
				Log.e (LOG_TAG, "", e);
			}
			catch (IllegalAccessException e) {
				Log.e (LOG_TAG, "", e);			
			} 
			catch (InvocationTargetException e) {
				Log.e (LOG_TAG, "", e);			
			}
		}
		return result;
	}	
	
	/**
	 * Creates the recorder once, with the first path, then resets its save path on every call so
	 * each startRecording uses its own path. Returns false when creation yielded null; the next
	 * call tries again.
	 */
	private boolean recorderInitialized(String pPathForSave)
	{
		if(mRecorder==null)
		{
			mRecorder = VoiceRecorder_2.Initialization(pPathForSave);
		}
		
		if(mRecorder!=null)
		{
			mRecorder.setPathToSave(pPathForSave);
		}
		
		return (mRecorder!=null);
	}	
	
	private void onError(String pErrorText)
	{
		UnitySendMessage("VoiceRecorderAndroidManager", "OnError", pErrorText);
		Log.e(LOG_TAG, pErrorText);
	}
	
	public void startRecording(String pPathForSave)
	{
		if(!recorderInitialized(pPathForSave))
		{
			onError("Recorder is not initialized");
		}
		else
		{
			mRecorder.setListener(new VoiceRecorder_2.RecordingChecker(){				

				@Override
				public void onVoiceSaved(String pPath, long pSizeInBytes) 
				{
					UnitySendMessage("VoiceRecorderAndroidManager", "OnVoiceSaved", pPath);									
				}

				@Override
				public void onStopRecordVoice() 
				{
					UnitySendMessage("VoiceRecorderAndroidManager", "OnStopRecordingVoice", "");					
				}

				@Override
				public void onStartRecordVoice() 
				{					
					elapsedSamples = defElapsedSamples;
					UnitySendMessage("VoiceRecorderAndroidManager", "OnStartRecordingVoice", "");
				}

				@Override
				public boolean onCheckNoise(byte[] pBuf, boolean iSCount) 
				{
					// A stopped recorder gets false at once, without adding to the window or
					// touching the countdown.
					if(mRecorder.getStatus()==VoiceRecorder_2.VoiceRecorderStatus.STOPPED)
						return false;
					
					int sum = 0;					
					// An empty buffer leaves sum at 0 and makes amount NaN, so every average is
					// NaN while that value stays in the window.
					for (int i = 0; i < pBuf.length; i++) {
					    sum += Math.abs(pBuf[i]);
					}
					
					
					// The mean byte size over 80. Example: 160 bytes summing to 4000 give
					// 25 / 80 = 0.3125.
					float amount = (float) sum / pBuf.length / 80.0f;
					mAmounts.add(amount);
					
					// Values are dropped until the window fits, so it shrinks to 2 once iSCount
					// becomes true.
					while (mAmounts.size()>(iSCount == true?2:mSamplesCount)) { 
						mAmounts.remove(0);             
					}
					
					float result = 0;
					
					for (Float f : mAmounts) { 
						result += f; 
					} 
					
					result  = result/mAmounts.size();
					
					// With the defaults, a start sets 200. Then 200 checks in a row averaging at
					// or below 0.415 bring the count to 0, and the last of them returns false. One
					// average above 0.415 resets the count to 200 and returns true.
					elapsedSamples--;
					Log.i("VOICE_RECORDER", Float.toString(result) + ":" + Integer.toString(elapsedSamples));
					if(result > mNoiseLevel)
					{
						elapsedSamples = defElapsedSamples;
					}
					
					Log.i("VOICE_RECORDER", Boolean.toString(result > mNoiseLevel || elapsedSamples>0)); 
					return (result > mNoiseLevel || elapsedSamples>0);
				}
				
			});
			
			mRecorder.StartRecording();
		}
	}
	
	public void stopRecording()
	{
		if(mRecorder!=null)
		{
			mRecorder.StopRecording();
		}
	}
	
	public float getNoiseLevel() 
	{
	    return mNoiseLevel;
	}

	public void setNoiseLevel(float pValue) 
	{
	    this.mNoiseLevel = pValue;	    
	}
	
	public void setDefElapsedSamples(int pCount) 
	{
		defElapsedSamples = pCount;
	}
	
	public int getDefElapsedSamples() 
	{
		return defElapsedSamples;
	}
	
	public int getCountNoiseSamples()
	{
		return mSamplesCount;
	}
	
	public void setCountNoiseSamples(int pCount) 
	{
		this.mSamplesCount = pCount;
		// Clearing the window means the next averages use only buffers checked after the change.
		mAmounts.clear();	
	}
	
}
