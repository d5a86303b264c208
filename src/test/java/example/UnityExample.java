/*
 * Runs both plug-ins the way Unity would and prints each step, with no assertions. The microphone
 * plays the samples read from the WAV named by voice.input, or silence if none is given, and then
 * zeros. The recorder writes to voice.output until the message "OnVoiceSaved" is logged. The
 * banner then goes through Init, Show and Reposition, an AdMob request and its time-out, and Kill.
 * Every plug-in call runs on the executor's thread, and the main looper is idled after each call.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.MASTAdView.MASTAdView;
import com.alderex.MoceanAndroid;
import com.alderex.MoceanConstants;
import com.unity3d.player.UnityPlayer;

import VoiceRecorder.VoiceRecorderPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioSystem;

/**
 * Plays Unity's part for both plug-ins, each call from a thread of its own as Unity makes them.
 * voice.input is a 16-bit mono 8 kHz WAV whose sound the microphone gives before falling silent.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
	private static final ExecutorService UNITY = Executors.newSingleThreadExecutor();

	@Test
	public void run() throws Exception
	{
		// Sends every log line, including the ones under the tags "Unity" and "MASTAdView", to
		// standard output.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;

		String input = System.getProperty("voice.input");
		// AudioInputStream.readAllBytes returns the sample frames without the WAV header; with no
		// input, the array is empty and the microphone is silent from the first read.
		byte[] sound = input == null ? new byte[0] : AudioSystem.getAudioInputStream(new File(input)).readAllBytes();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			private int mPosition;

			@Override
			public int readInByteArray(byte[] pData, int pOffset, int pSize, boolean pBlocking)
			{
				for (int i = 0; i < pSize; i++, mPosition++)
					pData[pOffset + i] = mPosition < sound.length ? sound[mPosition] : 0;
				return pSize;
			}
		});
		String output = System.getProperty("voice.output", "target/voice.wav");
		unity(() -> VoiceRecorderPlugin.Initialization().startRecording(output));
		// No time limit: the loop waits as long as recording takes.
		while (!ShadowLog.getLogsForTag("Unity").toString().contains("OnVoiceSaved"))
			Thread.sleep(10);
		// With nothing recording, this sends Unity nothing.
		unity(() -> VoiceRecorderPlugin.Initialization().stopRecording());

		int[] id = new int[1];
		unity(() -> id[0] = MoceanAndroid.instance().Init(1234, 5678, 10, 20, 30, false));
		ViewGroup overlay = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The first banner's id is 0, which is also its index in the overlay.
		ViewGroup container = (ViewGroup) overlay.getChildAt(id[0]);
		print("Init " + id[0], overlay, container);
		unity(() -> MoceanAndroid.instance().Show(id[0]));
		print("Show", overlay, container);
		unity(() -> MoceanAndroid.instance().Reposition(id[0], 100, 200));
		print("Reposition", overlay, container);

		// The ad server asks for an AdMob banner.
		MASTAdView mocean = (MASTAdView) container.getChildAt(0);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "admob");
		params.put("publisherid", "example-publisher");
		mocean.getOnThirdPartyRequest().event(mocean, params);
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the posted onReceiveAd has run and the AdMob view holds the slot.
		System.out.println("AdMob request: the slot shows " + container.getChildAt(0).getClass().getSimpleName());
		// Idling for the whole update time lets notifyAdTimedOut run and put the Mocean view back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MoceanConstants.THIRDPARTY_BANNER_UPDATE_TIME));
		System.out.println("Its time up: the slot shows " + container.getChildAt(0).getClass().getSimpleName());

		unity(() -> MoceanAndroid.instance().Kill(id[0]));
		print("Kill", overlay, container);
		// The executor's thread is not a daemon; shutting it down lets the JVM exit.
		UNITY.shutdown();
	}

	/** Calls a plug-in from Unity's thread, then lets the main thread run what it posted. */
	private static void unity(Runnable pCall) throws Exception
	{
		UNITY.submit(pCall).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(String pStep, ViewGroup pOverlay, ViewGroup pContainer)
	{
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) pContainer.getLayoutParams();
		// After Kill the container is no longer in the overlay, so this prints false.
		System.out.println(pStep + ": banner at left " + params.x + ", top " + params.y + ", in overlay " + (pContainer.getParent() == pOverlay));
	}
}
