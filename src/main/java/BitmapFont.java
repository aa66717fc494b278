/*
 * Draws text from a bitmap glyph sheet onto the shared game Graphics, one character at a time. A
 * character is mapped to a frame number, and the sheet is laid out in rows of ten cells. Each
 * glyph is shown by clipping to one cell and drawing the whole sheet offset so that this cell
 * lands at the pen position. The pen then moves by a per-character width rather than the cell
 * width. stringWidth and drawString measure text with the same width table.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class BitmapFont {

    /**
     * Glyph sheet set up by the static initializer, ten cells per row.
     */
    public static Image smallImage;

    public static Image largeImage;

    /**
     * Cell size in the small sheet, used for the clip and for the frame offsets.
     */
    public static int smallCharWidth = 9;

    public static int smallCharHeight = 7;

    public static int largeCharWidth = 8;

    public static int largeCharHeight = 8;

    static {
        try {
            // If loading fails, the exception is swallowed and smallImage stays null.
            smallImage = Image.createImage("/SmallChars.i");
        } catch (Exception e) {
        }
    }

    /**
     * Sums the per-character advances. For example, "Hi" in mode 1 gives 6 + 3 = 9.
     */
    public static int stringWidth(String string, int mode) {
        int width = 0;
        for (int i = 0; i < string.length(); i++) {
            width += charWidth(string.charAt(i), mode);
        }
        return width;
    }

    public static void drawString(String text, int x, int y, int mode, int justification) {

        // Right alignment starts one pixel further left.
        if (justification == 2) {
            x--;
        }

        int startX = x,
                fontX = 0, fontY = 0;

        // The first pass only measures. After it, x - startX is the total advance of the text.
        for (int i = 0; i < text.length(); i++) {
            x += charWidth(text.charAt(i), mode);
        }

        // Justification 0 keeps x, 1 centres on it, and any other value ends the text at it. For
        // example, a width of 20 at x = 64 starts at 64, 54 or 44.
        if (justification == 0) {
            x = startX;
        } else if (justification == 1) {
            x = startX - (x - startX) / 2;
        } else {
            x = startX - (x - startX);
        }

        for (int i = 0; i < text.length(); i++) {
            int charID = charIndex(text.charAt(i));
            int m = charWidth(text.charAt(i), mode);
            // The row is charID / 10 and the column is the remainder. For 'C' (index 2) the sheet
            // is drawn at x - 18, y; for '5' (index 30) it is drawn at x, y - 21.
            int row = charID / 10;

            if (mode == 1 || mode == 2 || mode == 3) {
                GameScreen.graphics.setClip(x, y, smallCharWidth, smallCharHeight);
                GameScreen.graphics.drawImage(
                        smallImage,
                        x - (charID - (row * 10)) * smallCharWidth,
                        y - (smallCharHeight * row),
                        Graphics.LEFT | Graphics.TOP);
            } else if (mode == 2 || mode == 3) {
                GameScreen.graphics.setClip(x, y, largeCharWidth, largeCharHeight);
                GameScreen.graphics.drawImage(
                        largeImage,
                        x - (charID - (row * 10)) * largeCharWidth,
                        y - (largeCharHeight * row),
                        Graphics.LEFT | Graphics.TOP);
            }
            // The pen advances by the character's own width, which can be narrower or wider than
            // the clip cell.
            x += m;
        }

        // Resets the clip to the 128 by 128 area, so later drawing is not limited to the last
        // glyph cell.
        GameScreen.graphics.setClip(0, 0, 128, 128);
    }

    /**
     * Returns the width of the character.
     */
    private static int charWidth(char character, int mode) {
        // Modes 1, 2 and 3 use this table. Any other mode gives 0, so the text has no width and
        // nothing is drawn.
        if (mode == 1 || mode == 2 || mode == 3) {
            if (character == 'I' || character == 'i' || character == ':' || character == '.' || character == '\'' || character == '!' || character == ',') {
                return 3;
            } else if (character == '1' || character == '(' || character == ')' || character == '/' || character == ' ') {
                return 4;
            } else if (character == 'J' || character == 'j' || character == '-') {
                return 5;
            } else if (character == 'G' || character == 'g' || character == 'M' || character == 'm' || character == 'N' || character == 'n' || character == 'T' || character == 't' || character == 'V' || character == 'v' || character == 'X' || character == 'x' || character == 'Y' || character == 'y' || character == '4' || character == '&' || character == '*' || character == '#') {
                return 7;
            } else {
                if (character != 'W' && character != 'w') {
                    return 6;
                } else {
                    return 9;
                }
            }
        } else if (mode == 2 || mode == 3) {
            if (character == ':' || character == '.' || character == '\'' || character == '!' || character == ',') {
                return 3;
            } else if (character == 'I' || character == 'i' || character == '-' || character == '(' || character == ')' || character == ' ') {
                return 5;
            } else {
                return 8;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns the frame of the bitmap font to use. The first 26 frames
     * are the letters of the alphabet, while the next ten are numbers 1-9
     * and 0. The remaining frames are for various symbols.
     *
     * @param character The specified character to display
     * @return The frame of the font that the character maps to
     */
    private static int charIndex(char character) {
        // Upper and lower case share frames. Digits '1' to '9' take 26 to 34, so '3' becomes 28,
        // and '0' takes 35.
        if (character >= 'A' && character <= 'Z') {
            return character - 'A';
        } else if (character >= 'a' && character <= 'z') {
            return character - 'a';
        } else if (character >= '1' && character <= '9') {
            return (character - '1') + 26;
        } else if (character == '0') {
            return 35;
        } else if (character == ':') {
            return 36;
        } else if (character == '-') {
            return 37;
        } else if (character == '(') {
            return 38;
        } else if (character == ')') {
            return 39;
        } else if (character == '.') {
            return 40;
        } else if (character == '/') {
            return 41;
        } else if (character == '&') {
            return 42;
        } else if (character == '"' || character == '\'') {
            return 43;
        } else if (character == '@') {
            return 44;
        } else if (character == '!') {
            return 45;
        } else if (character == ',') {
            return 46;
        } else if (character == '?') {
            return 47;
        } else if (character == '*') {
            return 48;
        } else if (character == '#') {
            return 49;
        } else {
            // Any character not listed, such as a space, uses frame 50.
            return 50;
        }
    }
}
