/*
 * This project's replacement of the MIDP-on-Android layer (the real one can't be had): a player of
 * one sound asset through android.media.MediaPlayer.
 */
package javax.microedition.media;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import inlogic.android.app.InlogicMidletActivity;

public class Player
{
	/** What getState reports while the sound plays; the callers test for it. */
	private static final int STARTED = 4;

	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private boolean prepared = false;

	Player(String asset) throws IOException, MediaException
	{
		AssetFileDescriptor fd = InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().openFd(asset);
		try
		{
			mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		}
		catch (RuntimeException e)
		{
			throw new MediaException(asset + ": " + e);
		}
		finally
		{
			fd.close();
		}
	}

	public int getState()
	{
		// Gives 4 while playing and 0 otherwise; MIDP's STARTED is 400 and its CLOSED is 0, and
		// PREFETCHED and the other states never appear here.
		return mediaPlayer.isPlaying() ? STARTED : 0;
	}

	/** Rewinds; before the first prefetch the sound is at its start already. */
	public long setMediaTime(long microseconds)
	{
		if (prepared)
			mediaPlayer.seekTo((int) (microseconds / 1000));
		return microseconds;
	}

	/** -1 loops for ever; any other count plays once. */
	public void setLoopCount(int count)
	{
		mediaPlayer.setLooping(count == -1);
	}

	public void prefetch() throws MediaException
	{
		if (!prepared)
		{
			try
			{
				mediaPlayer.prepare();
			}
			catch (IOException e)
			{
				throw new MediaException(e.toString());
			}
			prepared = true;
		}
	}

	public void start() throws MediaException
	{
		prefetch();
		mediaPlayer.start();
	}

	/** Pauses where it is, as MIDP's stop does. */
	public void stop() throws MediaException
	{
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}
}
