/*
 * This project's replacement of the MIDP-on-Android layer (the real one can't be had): a canvas
 * whose repaint paints at once into an offscreen frame that Display shows. Paint and input run
 * under one lock, as MIDP's event thread serialized them.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;

import inlogic.android.app.InlogicMidletActivity;

public abstract class Canvas extends Displayable
{
	static final Object LOCK = new Object();

	/** The last painted frame, read by Display under LOCK. */
	Bitmap frame;

	protected abstract void paint(Graphics g);

	public void setFullScreenMode(boolean mode)
	{
	}

	public int getWidth()
	{
		return InlogicMidletActivity.canvasSize()[0];
	}

	public int getHeight()
	{
		return InlogicMidletActivity.canvasSize()[1];
	}

	public final void repaint()
	{
		serviceRepaints();
	}

	public final void serviceRepaints()
	{
		synchronized (LOCK)
		{
			int w = getWidth();
			int h = getHeight();
			if (frame == null || frame.getWidth() != w || frame.getHeight() != h)
				frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			paint(new Graphics(new android.graphics.Canvas(frame)));
		}
		Display.refresh();
	}

	/** Android's D-pad codes 19..23 are the game actions up, down, left, right and fire. */
	public int getGameAction(int keyCode)
	{
		// Returns the key code itself, not MIDP's game action constants (UP 1, LEFT 2, RIGHT 5,
		// DOWN 6, FIRE 8).
		return keyCode >= 19 && keyCode <= 23 ? keyCode : 0;
	}

	protected void showNotify()
	{
	}

	protected void hideNotify()
	{
	}

	protected void keyPressed(int keyCode)
	{
	}

	protected void keyReleased(int keyCode)
	{
	}

	protected void pointerPressed(int x, int y)
	{
	}

	protected void pointerDragged(int x, int y)
	{
	}

	protected void pointerReleased(int x, int y)
	{
	}
}
