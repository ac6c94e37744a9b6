/*
 * Wraps a string into lines with preprocessText and draws them with drawLineSeparatedText, both
 * measuring with the Font given to setFont. font has no initial value, so setFont must come before
 * either method measures anything. bCentering and iLineSpacing are read only while drawing, and
 * reset puts both back to their starting values.
 */
package sk.minotra.pizzaninja;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps long texts in a system font and draws them line under line in X.FONT_C. Words are split
 * at spaces, and a " \n " in the text breaks the line.
 */
class CFont
{
        boolean bCentering = false;
        int iLineSpacing = 0;
        private Font font;

        void reset()
        {
                bCentering = false;
                iLineSpacing = 0;
        }

        void setFont(Font font)
        {
                this.font = font;
        }

        /**
         * Returns the lines of text, each no wider than width unless one word alone is wider.
         */
        Vector preprocessText(String text, int width)
        {
                Vector lines = new Vector();
                StringBuffer line = new StringBuffer();
                int start = 0;
                // start runs one past each space. For "a b" the words are "a" (0 to 1) and "b" (2
                // to 3), and then start 4 ends the loop. The <= lets an empty final word after a
                // trailing space be read and skipped.
                while (start <= text.length())
                {
                        int end = text.indexOf(' ', start);
                        if (end < 0)
                                end = text.length();
                        String word = text.substring(start, end);
                        start = end + 1;
                        // A break counts only as a word of its own with spaces on both sides; a
                        // "\n" joined to a word stays part of that word. Two breaks in a row leave
                        // an empty line.
                        if (word.equals("\n"))
                        {
                                lines.addElement(line.toString());
                                line.setLength(0);
                        }
                        else if (word.length() > 0)
                        {
                                // The width is tested with the joining space included. The first
                                // word of a line is never tested, which is how a word wider than
                                // width gets a line to itself.
                                if (line.length() > 0 && font.stringWidth(line + " " + word) > width)
                                {
                                        lines.addElement(line.toString());
                                        line.setLength(0);
                                }
                                if (line.length() > 0)
                                        line.append(' ');
                                line.append(word);
                        }
                }
                // The last line is always added, even if it is empty. An empty text therefore
                // yields one empty line, and a text ending in " \n " ends with an empty line.
                lines.addElement(line.toString());
                return lines;
        }

        /**
         * Draws lines from firstLine on, the first with its top at y, each font height plus
         * iLineSpacing below the last; centred within w when bCentering. The callers clip the
         * area, so h, the height they give the text, limits nothing here.
         */
        void drawLineSeparatedText(Vector lines, int firstLine, int x, int y, int w, int h, Graphics g)
        {
                g.setColor(X.FONT_C);
                g.setFont(font);
                for (int i = firstLine; i < lines.size(); i++)
                {
                        String line = (String) lines.elementAt(i);
                        // If w is 200 and the line is 150 wide, dx is 25; a line wider than w gets
                        // a negative dx and starts left of x.
                        int dx = bCentering ? (w - font.stringWidth(line)) >> 1 : 0;
                        g.drawString(line, x + dx, y, 0);
                        y += font.getHeight() + iLineSpacing;
                }
        }
}
