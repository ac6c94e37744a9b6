/*
 * This project's replacement of the MIDP-on-Android layer (the real one can't be had): a sprite
 * whose frames are cut from the image row by row, left to right.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	private final Image image;
	private final int frameWidth;
	private final int frameHeight;
	private final int columns;
	private int frame;
	private int x;
	private int y;

	public Sprite(Image image, int frameWidth, int frameHeight)
	{
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// Unlike MIDP's Sprite, this throws no IllegalArgumentException when the frame size does
		// not divide the image's width and height.
		columns = image.getWidth() / frameWidth;
	}

	public void setFrame(int frame)
	{
		this.frame = frame;
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int getWidth()
	{
		return frameWidth;
	}

	public int getHeight()
	{
		return frameHeight;
	}

	public void paint(Graphics g)
	{
		g.drawRegion(image, (frame % columns) * frameWidth, (frame / columns) * frameHeight, frameWidth, frameHeight, 0, x, y, 0);
	}
}
