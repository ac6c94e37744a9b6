/*
 * This project's replacement of the MIDP-on-Android layer (the real one can't be had): what
 * Display.setCurrent shows.
 */
package javax.microedition.lcdui;

/**
 * Empty here; MIDP's Displayable has methods such as getWidth, setTitle and addCommand.
 */
public abstract class Displayable
{
}
