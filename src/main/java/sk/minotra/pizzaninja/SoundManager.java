/*
 * Plays background music and short sound effects, gated by one static on/off flag that the sound
 * and music accessors both read and write. Music uses a playlist of media players indexed by
 * position, so callers load the list once and then play by index, while Stop and pauseAll halt
 * whichever players are running. Effects go through one shared SoundPool with a map from asset
 * file name to pool sample ID. That map is filled up front by LoadSfxList, ahead of time by
 * preloadSfx, or on the first playSfx of a file.
 */
package sk.minotra.pizzaninja;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class SoundManager {

	/**
	 * One slot per playlist name, at the same index as in LoadPlayList; a slot stays null when the
	 * player could not be created.
	 */
	private Player[] apPlayers = null;
	private boolean[] abPaused = null;
	public static boolean bMusicOn = false;
	static HashMap<String, Integer> mapSfxPlayers = new HashMap<String, Integer>();
	static SoundPool pSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

	public boolean IsSoundOn()
	{
		return bMusicOn;
	}
	public void SetSoundOn(boolean bOn)
	{
		bMusicOn = bOn;
	}

	public void LoadPlayList(String[] asSoundFiles)
	{
		apPlayers = null;
		System.gc ();
		apPlayers = new Player[asSoundFiles.length];
		abPaused = new boolean[asSoundFiles.length];
		for (int i = 0; i < asSoundFiles.length; i++)
		{
			abPaused[i] = false;
			// Only names ending in mid or mp3 get a player; any other name leaves its slot null,
			// and Play then skips it.
			if(asSoundFiles[i].endsWith("mid")||asSoundFiles[i].endsWith("mp3"))
			{

				try {
					apPlayers[i] = Manager.createPlayer(asSoundFiles [i]);
				}
				catch (IOException e) {
					apPlayers[i] = null;
					e.printStackTrace();
				} catch (MediaException e) {
					apPlayers[i] = null;
					e.printStackTrace();
				}
			}
		}
	}

	public void Stop()
	{
		if (apPlayers != null)
		{
			for (int i = 0; i < apPlayers.length; i++)
			{
				// state 4: player is running
				if (apPlayers[i] != null && apPlayers[i].getState() == 4)
				{
					try {
						apPlayers[i].stop();
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void pauseAll()
	{
		if (apPlayers != null)
		{
			for (int i = 0; i < apPlayers.length; i++)
			{
				if (apPlayers[i] != null && apPlayers[i].getState() == 4)
				{
					abPaused[i] = true;
					try {
						apPlayers[i].stop();
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public boolean IsMusicOn()
	{
		return bMusicOn;
	}

	public void SetMusicOn(boolean bOn)
	{
		bMusicOn = bOn;
	}

	public void Play(int iSoundID, int iLoops) {
		// iSoundID must be a valid playlist index: it is read in this condition, outside the try
		// block, so an out-of-range value throws to the caller.
		if (bMusicOn && apPlayers!=null && apPlayers[iSoundID] != null)
		{
			try {
				// Rewinding first makes every Play restart the track from its beginning, even
				// after a stop midway.
				apPlayers[iSoundID].setMediaTime(0);
				apPlayers[iSoundID].setLoopCount(iLoops);
				apPlayers[iSoundID].prefetch();
				apPlayers[iSoundID].start();
				abPaused[iSoundID] = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public static void LoadSfxList(String[] asSoundFiles)
	{
		mapSfxPlayers.clear();

		for (int i = 0; i < asSoundFiles.length; i++)
		{

			try
			{
				AssetFileDescriptor pAFD = MIDlet.DEFAULT_MIDLET.getActivity().getAssets().openFd(asSoundFiles[i]);
				Integer pID = pSoundPool.load(pAFD, 1);
				pAFD.close();
				mapSfxPlayers.put(asSoundFiles[i], pID);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	public static void playSfx(String strFileName)
	{
		playSfx(strFileName, 1, 1.0f);
	}
	public static void playSfx(String strFileName, float fVolume)
	{
		playSfx(strFileName, 1, fVolume);
	}

	public static void preloadSfx(String strFileName)
	{
		if(!mapSfxPlayers.containsKey(strFileName))
		{
			try
			{
				AssetFileDescriptor pAFD = MIDlet.DEFAULT_MIDLET.getActivity().getAssets().openFd(strFileName);
				Integer pID = pSoundPool.load(pAFD, 1);
				pAFD.close();
				mapSfxPlayers.put(strFileName, pID);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void playSfx(String strFileName, float fRate, float fVolume)
	{
		// When the flag is off nothing is loaded either, so a file first requested while muted is
		// loaded on a later call.
		if(bMusicOn)
		{
			Integer pID = null;

			// A name not yet in the map is loaded and cached here, so only the first play of a
			// file opens the asset.
			if(mapSfxPlayers.containsKey(strFileName))
				pID = mapSfxPlayers.get(strFileName);
			else
				try
			{
				AssetFileDescriptor pAFD = MIDlet.DEFAULT_MIDLET.getActivity().getAssets().openFd(strFileName);
				pID = pSoundPool.load(pAFD, 1);
				pAFD.close();
				mapSfxPlayers.put(strFileName, pID);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// Plays with the same left and right volume, priority 1 and loop 0 (once); fRate is
			// the playback rate, and the shorter overloads pass 1.
			if(pID != null)
				pSoundPool.play(pID, fVolume, fVolume, 1, 0, fRate);
		}
	}
}
