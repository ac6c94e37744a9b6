/*
 * This project's replacement of the MIDP-on-Android layer (the real one can't be had): the
 * MIDlet's display, an Android View that shows the current Canvas's frame scaled to the View and
 * hands touches (scaled back to canvas coordinates) and keys to it.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.midlet.MIDlet;

public class Display extends View
{
	private static Display display;

	private final MIDlet midlet;
	private Displayable current;

	private Display(MIDlet midlet)
	{
		super(midlet.getActivity());
		this.midlet = midlet;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static Display getDisplay(MIDlet midlet)
	{
		if (display == null || display.midlet != midlet)
			display = new Display(midlet);
		return display;
	}

	/** Asks the View that shows the current Displayable to draw its newest frame. */
	static void refresh()
	{
		if (display != null)
			display.postInvalidate();
	}

	public void setCurrent(Displayable next)
	{
		current = next;
		postInvalidate();
	}

	public Displayable getCurrent()
	{
		return current;
	}

	public boolean vibrate(int duration)
	{
		((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(duration);
		// Always true here; MIDP's vibrate returns false when the device cannot control a
		// vibrator.
		return true;
	}

	@Override
	protected void onDraw(android.graphics.Canvas androidCanvas)
	{
		if (current instanceof Canvas)
		{
			synchronized (Canvas.LOCK)
			{
				Canvas canvas = (Canvas) current;
				if (canvas.frame != null)
					androidCanvas.drawBitmap(canvas.frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!(current instanceof Canvas))
			return false;
		Canvas canvas = (Canvas) current;
		synchronized (Canvas.LOCK)
		{
			int x = (int) (event.getX() * canvas.getWidth() / getWidth());
			int y = (int) (event.getY() * canvas.getHeight() / getHeight());
			switch (event.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
					canvas.pointerPressed(x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					canvas.pointerDragged(x, y);
					break;
				case MotionEvent.ACTION_UP:
					canvas.pointerReleased(x, y);
					break;
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return key(true, keyCode);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return key(false, keyCode);
	}

	/** MENU and the left soft key are MIDP's -6, BACK and the right soft key -7; other codes pass. */
	private boolean key(boolean pressed, int keyCode)
	{
		if (!(current instanceof Canvas))
			return false;
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SOFT_LEFT)
			keyCode = -6;
		else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SOFT_RIGHT)
			keyCode = -7;
		synchronized (Canvas.LOCK)
		{
			if (pressed)
				((Canvas) current).keyPressed(keyCode);
			else
				((Canvas) current).keyReleased(keyCode);
		}
		return true;
	}
}
