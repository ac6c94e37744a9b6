/*
 * Both fields are zero, the default for static ints, until that first write.
 */
package sk.minotra.pizzaninja;

/**
 * The screen size. MainCanvas.getResolution writes it from the canvas, and every screen reads it.
 */
class Defines
{
        static int WIDTH;
        static int HEIGHT;
}
