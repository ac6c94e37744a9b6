/*
 * This project's replacement of the MIDP-on-Android layer (the real one can't be had): players of
 * the app's sound assets.
 */
package javax.microedition.media;

import java.io.IOException;

public class Manager
{
	/** A player of an asset such as "menu.mp3". */
	public static Player createPlayer(String locator) throws IOException, MediaException
	{
		return new Player(locator);
	}
}
