/*
 * Tests VoiceRecorderPlugin through Robolectric's ShadowAudioRecord, whose source plays a set
 * number of equal buffers and then silence. Each test resets the plugin's singleton, starts a
 * recording and waits until the message "OnVoiceSaved" is logged under the tag "Unity". It then
 * checks the file length, which shows how many 160-byte buffers were kept before silence ended the
 * recording. The same log gives the order of the messages sent to Unity.
 */
package VoiceRecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.AudioRecord;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderPluginTest
{
	/**
	 * One 160-byte buffer of value 100, a mean of 100 / 80 = 1.25, which is well above the noise
	 * level.
	 */
	private static final byte[] LOUD = filled(100);

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private VoiceRecorderPlugin mPlugin;
	private String mPath;

	@Before
	public void setUp() throws Exception
	{
		// The plugin is a singleton; each test starts from a new one.
		Field instance = VoiceRecorderPlugin.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// Clearing the static field makes Initialization build a fresh plugin with default tuning.
		instance.set(null, null);
		mPlugin = VoiceRecorderPlugin.Initialization();
		mPath = new File(mFolder.getRoot(), "voice.wav").getPath();
	}

	@Test
	public void recordsUntilSilence() throws Exception
	{
		microphone(150, LOUD);
		byte[] wav = record();

		assertEquals("[OnStartRecordingVoice(), OnStopRecordingVoice(), OnVoiceSaved(" + mPath + ")]", unityMessages());
		// The first quiet buffer still averages with the last loud one, as the window is 2 after
		// the first second; then come getDefElapsedSamples() quiet buffers.
		assertEquals(44 + 160 * (150 + 1 + mPlugin.getDefElapsedSamples()), wav.length);
		// Reads the little-endian data size from bytes 40 to 42; three bytes hold any size under
		// 16 MiB.
		assertEquals(wav.length - 44, (wav[40] & 0xff) | (wav[41] & 0xff) << 8 | (wav[42] & 0xff) << 16);
		// The 150th loud buffer, index 149, starts at 44 + 149 * 160.
		assertArrayEquals(LOUD, Arrays.copyOfRange(wav, 44 + 149 * 160, 44 + 150 * 160));
	}

	@Test
	public void stopsOnRequestAndOnlyWhileRecording() throws Exception
	{
		// A stop before any start must send Unity nothing, as the message list at the end shows.
		mPlugin.stopRecording();
		// The microphone never falls silent, so only stopRecording can end this recording.
		microphone(Integer.MAX_VALUE, LOUD);
		mPlugin.startRecording(mPath);
		waitFor("OnStartRecordingVoice");
		mPlugin.stopRecording();
		waitFor("OnVoiceSaved");
		mPlugin.stopRecording();

		assertEquals("[OnStartRecordingVoice(), OnStopRecordingVoice(), OnVoiceSaved(" + mPath + ")]", unityMessages());
		byte[] wav = Files.readAllBytes(new File(mPath).toPath());
		assertArrayEquals(LOUD, Arrays.copyOfRange(wav, 44, 44 + 160));
	}

	@Test
	public void tuningChangesWhenRecordingStops() throws Exception
	{
		mPlugin.setDefElapsedSamples(50);
		mPlugin.setNoiseLevel(2f);
		microphone(Integer.MAX_VALUE, LOUD);
		// At level 2 even LOUD's 1.25 is quiet, so every buffer counts toward the 50.
		assertEquals(44 + 160 * 50, record().length);

		// With a window of one, the first quiet buffer already counts as quiet.
		mPlugin.setNoiseLevel(0.415f);
		mPlugin.setCountNoiseSamples(1);
		microphone(50, LOUD);
		assertEquals(44 + 160 * (50 + 50), record().length);
	}

	@Test
	public void countsBufferJustOverNoiseLevelAsNoise() throws Exception
	{
		// 5420 in all: the mean 33.875 / 80 is over 0.415, where 33 / 80 is under it.
		byte[] buf = filled(34);
		Arrays.fill(buf, 0, 20, (byte) 33);
		microphone(50, buf);
		// With no +1 here: averaged with the first silent buffer, 33.875 / 80 / 2 is about 0.21,
		// under 0.415, so silence counts at once.
		assertEquals(44 + 160 * (50 + 200), record().length);
	}

	@Test
	@Config(shadows = ShadowMissingMicrophone.class)
	public void reportsRecorderThatCantStart()
	{
		mPlugin.startRecording(mPath);
		// The shadow below makes the AudioRecord fail to initialize, and the plugin reports it to
		// Unity as an error.
		assertEquals("[OnError(Recorder is not initialized)]", unityMessages());
	}

	@Implements(AudioRecord.class)
	public static class ShadowMissingMicrophone
	{
		/**
		 * Robolectric swaps this in for AudioRecord's native setup; the parameter list has to
		 * match that method's for the swap to happen.
		 */
		@Implementation
		protected int native_setup(Object pRecord, Object pAttributes, int[] pSampleRate, int pChannelMask, int pChannelIndexMask,
				int pFormat, int pBufferSize, int[] pSession, Parcel pSource, long pNativeRecord, int pHistoryMs, int pFlags)
		{
			return AudioRecord.ERROR;
		}
	}

	private byte[] record() throws Exception
	{
		// Clearing the log keeps waitFor from finding the OnVoiceSaved of an earlier recording in
		// the same test.
		ShadowLog.clear();
		mPlugin.startRecording(mPath);
		waitFor("OnVoiceSaved");
		return Files.readAllBytes(new File(mPath).toPath());
	}

	/** The microphone gives pLoudBuffers buffers of pLoud, then silence. */
	private static void microphone(int pLoudBuffers, byte[] pLoud)
	{
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			private int mBuffers;

			@Override
			public int readInByteArray(byte[] pData, int pOffset, int pSize, boolean pBlocking)
			{
				// new byte[pSize] is all zeros, i.e. silence; each read fills the whole request.
				System.arraycopy(mBuffers++ < pLoudBuffers ? pLoud : new byte[pSize], 0, pData, pOffset, pSize);
				return pSize;
			}
		});
	}

	private static String unityMessages()
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg.replace("VoiceRecorderAndroidManager.", ""));
		return messages.toString();
	}

	private static void waitFor(String pMethod) throws InterruptedException
	{
		// Waits at most 2000 * 5 ms = 10 s and returns without failing; the assertions that follow
		// report a timeout.
		for (int i = 0; i < 2000 && !unityMessages().contains(pMethod); i++)
			Thread.sleep(5);
	}

	private static byte[] filled(int pValue)
	{
		byte[] buf = new byte[160];
		Arrays.fill(buf, (byte) pValue);
		return buf;
	}
}
