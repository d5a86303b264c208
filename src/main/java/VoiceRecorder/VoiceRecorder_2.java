/*
 * Records 16-bit mono PCM at 8000 Hz from the microphone into a WAV file. Initialization opens an
 * AudioRecord or returns null. StartRecording empties the file, writes a header with a zero data
 * size, and starts a thread that runs record. That thread appends each read to the file and hands
 * a copy to the listener until the listener returns false, a read yields nothing, or StopRecording
 * sets mStatus to STOPPED. It then stops the recorder, rewrites the header with the real sizes and
 * reports the path and file length. mStatus is volatile because the caller's thread and the
 * recording thread both read and write it.
 */
package VoiceRecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Records the microphone into a WAV file (PCM, 8000 Hz, mono, 16-bit) on a thread of its own. The
 * listener is handed each buffer and ends the recording by returning false.
 */
public class VoiceRecorder_2
{
	private static final String LOG_TAG = "VoiceRecorder";
	private static final int SAMPLE_RATE = 8000;
	/**
	 * 12 bytes of RIFF header, 24 of format chunk and 8 of data chunk header.
	 */
	private static final int HEADER_SIZE = 44;
	// 160 bytes are 80 samples, 10 ms of sound.
	private static final int BUFFER_SIZE = 160;
	// Buffers in the first second are checked with iSCount false.
	private static final int START_BUFFERS = 100;

	public enum VoiceRecorderStatus { RECORDING, STOPPED }

	public interface RecordingChecker
	{
		void onStartRecordVoice();

		/**
		 * Returns false to end the recording. iSCount is false during the first second.
		 */
		boolean onCheckNoise(byte[] pBuf, boolean iSCount);

		void onStopRecordVoice();

		void onVoiceSaved(String pPath, long pSizeInBytes);
	}

	private final AudioRecord mAudioRecord;
	private String mPathToSave;
	private RecordingChecker mListener;
	private volatile VoiceRecorderStatus mStatus = VoiceRecorderStatus.STOPPED;

	/**
	 * Returns null when the microphone can't be opened.
	 */
	public static VoiceRecorder_2 Initialization(String pPathForSave)
	{
		// getMinBufferSize reports errors as negative values, and Math.max then falls back to 160
		// bytes.
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, BUFFER_SIZE));
		// An AudioRecord that failed to initialize still holds native resources, so it is released
		// before returning null.
		if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
		{
			audioRecord.release();
			return null;
		}
		return new VoiceRecorder_2(audioRecord, pPathForSave);
	}

	private VoiceRecorder_2(AudioRecord pAudioRecord, String pPathForSave)
	{
		mAudioRecord = pAudioRecord;
		mPathToSave = pPathForSave;
	}

	public void setPathToSave(String pPathToSave)
	{
		mPathToSave = pPathToSave;
	}

	public void setListener(RecordingChecker pListener)
	{
		mListener = pListener;
	}

	public VoiceRecorderStatus getStatus()
	{
		return mStatus;
	}

	/**
	 * synchronized keeps two concurrent starts from both passing the status check and starting two
	 * recording threads.
	 */
	public synchronized void StartRecording()
	{
		if(mStatus == VoiceRecorderStatus.RECORDING)
			return;

		// Copied so that a later setPathToSave does not change the file this recording writes or
		// the path it reports.
		final String path = mPathToSave;
		final RandomAccessFile file;
		try
		{
			file = new RandomAccessFile(path, "rw");
			// Truncating drops the tail of an older, longer file, which would otherwise count in
			// the length read back at the end.
			file.setLength(0);
			// Reserves the 44 header bytes so audio starts right after them; the sizes are filled
			// in when recording ends.
			file.write(wavHeader(0));
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, "Can't open " + path, e);
			// On failure the status stays STOPPED, no thread starts and the listener hears
			// nothing.
			return;
		}

		// Set before the thread starts so that the loop's first check sees RECORDING.
		mStatus = VoiceRecorderStatus.RECORDING;
		mAudioRecord.startRecording();
		new Thread(new Runnable()
		{
			public void run()
			{
				record(file, path);
			}
		}).start();
	}

	public void StopRecording()
	{
		mStatus = VoiceRecorderStatus.STOPPED;
	}

	private void record(RandomAccessFile pFile, String pPath)
	{
		// One buffer is reused for every read, which is why the listener is given copies below.
		byte[] buf = new byte[BUFFER_SIZE];
		int buffers = 0;
		mListener.onStartRecordVoice();
		try
		{
			while(mStatus == VoiceRecorderStatus.RECORDING)
			{
				int read = mAudioRecord.read(buf, 0, buf.length);
				// AudioRecord.read returns 0 or a negative error code when it has nothing to give;
				// both end the recording.
				if(read <= 0)
					break;
				pFile.write(buf, 0, read);
				// buffers++ makes the first 100 calls (0 to 99) pass false, and the 101st onward
				// pass true.
				if(!mListener.onCheckNoise(Arrays.copyOf(buf, read), buffers++ >= START_BUFFERS))
					break;
			}
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, "Can't write " + pPath, e);
		}

		mAudioRecord.stop();
		// Also covers loops ended by the listener, a failed read or a write error, so getStatus
		// reads STOPPED in every case.
		mStatus = VoiceRecorderStatus.STOPPED;
		mListener.onStopRecordVoice();
		try
		{
			// The length includes the header: for example, 150 buffers give 44 + 24000 = 24044, so
			// the data size written is 24000.
			long size = pFile.length();
			pFile.seek(0);
			pFile.write(wavHeader((int) size - HEADER_SIZE));
			pFile.close();
			mListener.onVoiceSaved(pPath, size);
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, "Can't save " + pPath, e);
		}
	}

	/**
	 * WAV fields are little-endian, hence the byte order.
	 */
	private static byte[] wavHeader(int pDataSize)
	{
		ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8 bytes: 36 + pDataSize.
		header.put("RIFF".getBytes()).putInt(HEADER_SIZE - 8 + pDataSize).put("WAVEfmt ".getBytes());
		// PCM format chunk: 16 bytes, format 1, 1 channel, the rate, bytes a second, block 2, 16 bits.
		header.putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2);
		header.putShort((short) 2).putShort((short) 16);
		header.put("data".getBytes()).putInt(pDataSize);
		return header.array();
	}
}
