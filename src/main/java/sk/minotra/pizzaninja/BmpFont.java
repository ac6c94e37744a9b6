/*
 * Draws and measures strings in one bitmap font. DrawText and GetTextWidth share glyph's lookup
 * and use the same advance per character, so the width GetTextWidth returns for a string equals
 * how far DrawText moves x across it. All fields are final and set once in the constructor, so
 * calls never change the font.
 */
package sk.minotra.pizzaninja;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font over one image strip. Glyph i of chars is the strip's region at xPos[i], widths[i]
 * wide and as high as the strip. Every character advances its width plus spacing; a glyph that
 * lies past the strip's end (the strips end where the space would begin) advances without drawing,
 * and a character the table lacks neither draws nor advances.
 */
class BmpFont
{
        private final Image strip;
        /**
         * chars, xPos and widths are parallel arrays: glyph finds an index in chars and the other
         * two are read at that index, so they must be at least as long as chars.
         */
        private final short[] chars;
        private final short[] xPos;
        private final byte[] widths;
        private final int spacing;

        /**
         * loadFonts always passes false for the last argument, which changes nothing here.
         */
        BmpFont(Image strip, short[] chars, short[] xPos, byte[] widths, int spacing, boolean unused)
        {
                this.strip = strip;
                this.chars = chars;
                this.xPos = xPos;
                this.widths = widths;
                this.spacing = spacing;
        }

        // Index of the character in chars, or -1 when the table lacks it.
        private int glyph(char c)
        {
                // Linear scan where the first match wins, so if a character appears twice in
                // chars, its earlier entry is always the one used.
                for (int i = 0; i < chars.length; i++)
                        if (chars[i] == c)
                                return i;
                return -1;
        }

        void DrawText(Graphics g, int x, int y, String text)
        {
                for (int i = 0; i < text.length(); i++)
                {
                        int k = glyph(text.charAt(i));
                        if (k < 0)
                                continue;
                        // A region that ends exactly at the strip's edge still draws: xPos 90 and
                        // width 10 on a 100-wide strip gives 100 <= 100.
                        if (xPos[k] + widths[k] <= strip.getWidth())
                                g.drawRegion(strip, xPos[k], 0, widths[k], strip.getHeight(), 0, x, y, 0);
                        x += widths[k] + spacing;
                }
        }

        int GetTextWidth(String text)
        {
                int width = 0;
                for (int i = 0; i < text.length(); i++)
                {
                        int k = glyph(text.charAt(i));
                        if (k >= 0)
                                width += widths[k] + spacing;
                }
                // Spacing after the last character is included, so two 8-wide glyphs with spacing
                // 2 measure 20, not 18; empty text measures 0.
                return width;
        }

        int getHeight()
        {
                return strip.getHeight();
        }
}
