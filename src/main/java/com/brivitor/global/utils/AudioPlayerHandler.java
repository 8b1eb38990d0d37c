/*
 * Plays a stream of 16-bit stereo PCM chunks at 44.1 kHz on a background thread. onPlaying queues
 * chunks, holds playback until more than seven are buffered, and drops old chunks when the queue
 * grows too long; run writes the queue into an AudioTrack. prepare must start the track before
 * buffering ends, and release stops the thread and frees the track.
 */
package com.brivitor.global.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

public class AudioPlayerHandler implements Runnable
{
	private static final int streamType = AudioManager.STREAM_MUSIC;
	private static final int sampleRateInHz = 44100;
	private static final int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
	private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static final int mode = AudioTrack.MODE_STREAM;
	private AudioTrack track;
	private Semaphore semaphore = new Semaphore(1);
	private Thread thread;
	private boolean release = false;
    private boolean isPlaying = false;
    private boolean inBuffering = true;

	private ConcurrentLinkedQueue<byte[]> soundDataQueue = new ConcurrentLinkedQueue<>();
	private int CACHE_SIZE = 7;
	private int MAX_CACHE_SIZE = 10;
	public int DROP_FRAME = 5;

	public AudioPlayerHandler()
	{
		// The track buffer is twice the platform minimum; if the minimum is invalid, no track and
		// no thread are created.
		int bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		if (bufferSizeInBytes != AudioTrack.ERROR_BAD_VALUE)
		{
			synchronized (this)
			{
				if (track == null)
					track = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat,
							2 * bufferSizeInBytes, mode);
			}
			try
			{
				semaphore.acquire();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			if (thread == null)
			{
				thread = new Thread(this);
				thread.start();
			}
		}
	}

	public synchronized void onPlaying(byte[] bs)
	{
		soundDataQueue.add(bs);

		if (soundDataQueue.size() > CACHE_SIZE)
			inBuffering = false;
		// With more than ten chunks queued, the five oldest are discarded: the 11th chunk leaves
		// six queued.
		if (soundDataQueue.size() > MAX_CACHE_SIZE)
		{
			for (int i = 0; i < DROP_FRAME; i++)
			{
				soundDataQueue.poll();
			}
		}

		if(!inBuffering){
			synchronized (soundDataQueue){
				soundDataQueue.notify();
			}
		}
	}

	public void prepare()
	{
		if (track == null || isPlaying || track.getState() == AudioTrack.STATE_UNINITIALIZED)
			return;
		track.play();
		isPlaying = true;
	}

	public void release()
	{
		isPlaying = false;
		release = true;

		semaphore.release();
		if (track != null)
		{
			synchronized (track)
			{
				if(track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
					track.stop();
				track.release();
			}
			track = null;
		}
		if (thread != null){
			// The interrupt wakes run from its wait so that it sees release and exits.
			thread.interrupt();
		}
	}

	@Override
	public void run()
	{
		while (!release)
		{
			if (soundDataQueue.isEmpty())
			{
				// An empty queue puts the player back into buffering, so playback resumes only
				// after more than seven chunks build up again.
				inBuffering = true;
				synchronized (soundDataQueue)
				{
					try
					{
						soundDataQueue.wait();
					} catch (InterruptedException ignored)
					{
					}
				}
			}
			if (release) break;
			AudioTrack t = track;
			if (t != null)
			{
				synchronized (t)
				{
					if (t.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
					{
						byte[] datas = soundDataQueue.poll();
						if (datas == null || datas.length == 0) continue;
						t.write(datas, 0, datas.length);
					} else if (!isPlaying || release) {
						// If the track is not playing and prepare was never called, the thread
						// ends for good, so prepare must run before the first wake-up.
						break;
					}
				}
			}
		}
	}
}
