/*
 * Application entry point: the constructor records the static singleton and creates the shared
 * SoundManager with its music playlist, and the lifecycle callbacks drive a single MainCanvas. The
 * first startApp creates and shows the canvas, later calls resume it through showNotify, pauseApp
 * hides it, and destroyApp stops music. quitApp runs destroyApp and then tells the platform the
 * application has ended.
 */
package sk.minotra.pizzaninja;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class X extends MIDlet
{
        public static final String POW_GAME_NAME = "dropplings";
        
        static X singleton;

        static MainCanvas game = null;
        
	static int FN_KEY_LEFT  = -6;
	static int FN_KEY_RIGHT = -7;
        
	/**
	 * Order matters: each entry's index is the ID passed to Play, matching SND_MENU and SND_GAME.
	 */
	private static final String[] GAME_SOUND_FILES = {
		"menu.mp3",				//SND_MENU
		"game.mp3",				//SND_GAME
	};

	public static SoundManager soundManager = null;
	
	public static final int SND_MENU = 0;
	public static final int SND_GAME = 1;
        
        public static int BG_C			= 0xF3F5C0;
	public static int LINE_C		= 0x623400;
	public static int FONT_C		= 0xFFFFFF;

	public static Font defaultFont = null;

        public X()
        {
                singleton = this;

                // When the package name contains this substring, the activity's wake lock is
                // turned off.
                if(InlogicMidletActivity.DEFAULT_ACTIVITY.getPackageName().contains(".nook"))
                        InlogicMidletActivity.bDisableWakeLock = true;

                soundManager = new SoundManager();
                soundManager.LoadPlayList(GAME_SOUND_FILES);
        }

        public void startApp()
        {
                InlogicMidletActivity.addSupportedResolution(240, 320);
                InlogicMidletActivity.addSupportedResolution(480, 800);
                InlogicMidletActivity.addSupportedResolution(480, 854);

                // game is static, so a later startApp reuses the existing canvas instead of
                // building a new one.
                if (game == null)
                {
                        game = new MainCanvas();
                        Display.getDisplay(singleton).setCurrent(game);
                        game.startCanvas();
                }
                else
                {
                        game.showNotify();
                }
        }

        public void pauseApp()
        {
                game.hideNotify();
        }

        public void destroyApp(boolean unconditional)
        {
		soundManager.Stop();
        }

        static void quitApp()
        {
                singleton.destroyApp(true);
                singleton.notifyDestroyed();
        }

}
