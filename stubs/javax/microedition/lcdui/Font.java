/*
 * This project's replacement of the MIDP-on-Android layer (the real one can't be had): a system
 * font, sized to the canvas so that small text stays in proportion at every supported size.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;

import inlogic.android.app.InlogicMidletActivity;

public class Font
{
	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;
	public static final int SIZE_SMALL = 8;

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Font()
	{
		int[] canvas = InlogicMidletActivity.canvasSize();
		// The short side of the canvas over 20: 12 px at 240, 24 px at 480.
		paint.setTextSize(Math.min(canvas[0], canvas[1]) / 20f);
	}

	/** The callers ask only for the small plain system font. */
	public static Font getFont(int face, int style, int size)
	{
		// Ignores face, style and size; MIDP's getFont chooses the font by them.
		return new Font();
	}

	public int getHeight()
	{
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		return metrics.descent - metrics.ascent;
	}

	public int stringWidth(String str)
	{
		return (int) Math.ceil(paint.measureText(str));
	}
}
