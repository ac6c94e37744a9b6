/*
 * This project's replacement of the MIDP-on-Android layer (the real one can't be had): drawing on
 * an android.graphics.Canvas. Colours are 0xRRGGBB and opaque.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class Graphics
{
	private final android.graphics.Canvas canvas;
	private final Paint paint = new Paint();
	private int clipSave;
	private Font font;

	Graphics(android.graphics.Canvas canvas)
	{
		this.canvas = canvas;
		clipSave = canvas.save();
		paint.setColor(0xFF000000);
	}

	public void setColor(int rgb)
	{
		paint.setColor(0xFF000000 | rgb);
	}

	public void setFont(Font font)
	{
		this.font = font;
	}

	/** Replaces the clip, as MIDP's setClip does, rather than narrowing it. */
	public void setClip(int x, int y, int w, int h)
	{
		canvas.restoreToCount(clipSave);
		clipSave = canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void fillRect(int x, int y, int w, int h)
	{
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();
		canvas.drawPath(path, paint);
	}

	/** Anchor 0 puts the top-left corner at (x, y); 80, as the callers pass it, the top edge centred on x. */
	public void drawImage(Image img, int x, int y, int anchor)
	{
		if (anchor == 80)
			x -= img.getWidth() >> 1;
		canvas.drawBitmap(img.bitmap, x, y, null);
	}

	/** Copies a region of the image untransformed, its top-left corner at (x, y). */
	public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int x, int y, int anchor)
	{
		canvas.drawBitmap(src.bitmap, new Rect(xSrc, ySrc, xSrc + w, ySrc + h), new Rect(x, y, x + w, y + h), null);
	}

	/** Draws the text in the current font and colour, its top-left corner at (x, y). */
	public void drawString(String str, int x, int y, int anchor)
	{
		font.paint.setColor(paint.getColor());
		canvas.drawText(str, x, y - font.paint.getFontMetricsInt().ascent, font.paint);
	}
}
