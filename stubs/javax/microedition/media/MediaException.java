/*
 * This project's replacement of the MIDP-on-Android layer (the real one can't be had).
 */
package javax.microedition.media;

public class MediaException extends Exception
{
	public MediaException(String reason)
	{
		super(reason);
	}
}
