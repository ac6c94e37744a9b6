/*
 * This project's replacement of the MIDP-on-Android layer (the real one can't be had): an image
 * decoded from the app's assets.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import inlogic.android.app.InlogicMidletActivity;

public class Image
{
	final Bitmap bitmap;

	private Image(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	/** Loads an asset such as "240x320/bg.png"; a missing or unreadable one throws IOException. */
	public static Image createImage(String name) throws IOException
	{
		InputStream in = InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
		try
		{
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null)
				throw new IOException("Not an image: " + name);
			return new Image(bitmap);
		}
		finally
		{
			in.close();
		}
	}

	public int getWidth()
	{
		return bitmap.getWidth();
	}

	public int getHeight()
	{
		return bitmap.getHeight();
	}
}
