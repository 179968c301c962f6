/*
 * Draws text from one PNG glyph atlas. load reads the image and works out a line height from the
 * packed per-glyph table. drawText places each character by clipping the Graphics to that glyph's
 * cell and drawing the whole atlas shifted so the cell lands at the pen position. glyphIndex turns
 * a character into the start of its pair in glyphData, and measureWidth and drawText read advances
 * from the same pair, so alignment matches what is drawn. load must run before drawText, and
 * drawText saves the caller's clip at its start and restores it at its end.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
  private Image glyphImage;
  private Image fontImage;
  private Image fontImageCopy;
  /**
   * Tallest extent of any glyph measured from the text top: the largest glyph height plus vertical
   * draw offset. -1 means not yet computed, and load only computes it while it is still -1, so a
   * value assigned beforehand is kept.
   */
  public int height = -1;
  // Two ints per glyph: atlas position, glyph size, draw offset and advance packed into bytes
  public static final int[] glyphData = { 256, 983808, 874709770, 197376, 992871685, -16579840, 755828490, -16579328, 855639820, -16644864, 1694501130, -16578560, 890046218, -16579072, 1177289477, -16580096, 989856780, -16579840, 1073742860, -16579840, 774767878, -16579584, 405735175, -16448256, 1093534725, -16121088, 1244398595, -16252160, 1328284419, 656128, 538510858, -16579840, 655885834, -16579328, -1877605110, -16579328, 773326346, -16579328, 890766858, -16579328, 1024263946, -16579328, 1008207370, -16579328, 1125647882, -16579328, 1243088394, -16579328, 1360528906, -16579328, 1477903882, -16579328, -1843330296, 328448, 790823946, -16448768, 539952647, -16448256, 875431429, -16382720, 657393159, -16448256, 1595344394, -16579328, 1158481674, -16579072, 1292699402, -16579072, -2097149942, -16578816, 1426851594, -16579072, 1561069322, -16579072, 1712719370, 198144, -1946154998, -16578816, 1695221514, -16579072, 941818634, -16580096, 1830159882, -16579328, 1829439242, -16579072, 1947600394, -16579328, 1862273290, -16578560, 919562, -16578816, 151914506, -16578816, 1963656970, -16579072, 1308624907, -16578816, 302909450, 198400, 2097874698, -16579072, -2062874870, -16579072, 453904394, -16578816, -1928657142, -16579072, 2030045450, -16578560, 604833802, -16579072, 1640202, -16579072, 135857930, -16579072, 1746994696, -16448256, 2065040906, -16579328, 1864435208, -16448256, -2112485878, -16579328, 1981875720, -16448256, 589563146, -33357312, -1995045366, -16448256, 2360842, -16579328, 1008927498, -16580096, 1157628940, -33357312, 270075658, -16579328, 1076036362, -16580096, 1143146760, -16447488, 2099316232, -16448256, -2078210552, -16448256, 119801354, -16448256, 237241866, -16448256, 237962504, -16448768, -1960770040, -16448256, 690160906, -33357312, 3081736, -16448256, 1478625032, -16448000, 1310918920, -16447488, 1612842760, -16448000, 404293386, -16448000, 120522248, -16448256, 2061, -16578816, 553650188, -16709888, 704645132, -16709888, 1459619339, -16448256, 354682378, -16579328, 472122890, -16579328, 150997005, -16775424, 436209165, -16644864, 1241514764, -16711168, 338625288, -16449024, 301991693, -16579072, 1577059851, -16448256 };

  public final void load()
  {
    try {
      // Image.createImage reads the resource and throws IOException if it cannot, which skips the
      // rest of the try block.
      this.fontImage = Image.createImage("/font3.png");
      if ("/font3.png".equals("/font3.png")) {
        this.fontImageCopy = this.fontImage;
      } else {
        this.fontImageCopy = Image.createImage("/font3.png");
      }
      // drawText draws from glyphImage, so until this assignment runs there is no atlas to draw
      // from.
      this.glyphImage = this.fontImageCopy;

      if (this.height == -1) {
        // Seeds the maximum with the first glyph: its height (low byte of the first int) plus its
        // vertical offset (bits 16-23 of the second int). For example, a glyph 10 pixels tall
        // drawn 2 pixels down gives 12.
        this.height = ((glyphData[0] & 0xFF) + ((glyphData[1] & 0xFF0000) >> 16));
        // Steps by two because each glyph occupies a pair of ints; revisiting the first pair
        // cannot change the maximum.
        for (int i = 0; i < glyphData.length; i += 2) {
          if ((glyphData[i] & 0xFF) + ((glyphData[i + 1] & 0xFF0000) >> 16) > this.height)
          {
            this.height = ((glyphData[i] & 0xFF) + ((glyphData[i + 1] & 0xFF0000) >> 16));
          }
        }
      }
    } catch (IOException ex) {
      // On a missing or unreadable image the failure is only printed, and the images and height
      // keep their previous values. A first failed load therefore leaves glyphImage null and
      // height at -1.
      System.out.println("dosya yok.0:/font3.png");
      System.out.println("dosya yok.1:/font3.png");
      System.out.println("dosya yok.ex:" + ex);
    }
  }

  /**
   * Sums the advance byte (bits 8-15 of each glyph's second int) over the text and skips
   * characters glyphIndex cannot map. Draw offsets are ignored, which matches how drawText moves
   * the pen; an empty string gives 0.
   */
  private int measureWidth(String text) {
    int width = 0;
    for (int index = 0; index < text.length(); index++) {
      int glyph;
      // The sentinel from glyphIndex marks an unmapped character, which adds no width.
      if ((glyph = glyphIndex(text.charAt(index))) != -559038737)
        width += ((glyphData[(glyph + 1)] & 0xFF00) >> 8);
    }
    return width;
  }

  public final void drawText(Graphics graphics, String text, int x, int y, int anchor)
  {
    // Upper-casing happens before measuring, so the width used for alignment is that of the
    // characters actually drawn.
    text = text.toUpperCase();

    // The caller's clip is saved because each glyph narrows the clip; it is put back after the
    // loop.
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipW = graphics.getClipWidth();
    int clipH = graphics.getClipHeight();
    int startX;
    // RIGHT moves the start left by the full text width and HCENTER by half of it (integer
    // division); otherwise x is the left edge. For example, x=100 with a 40-pixel text and HCENTER
    // starts at 80.
    if ((anchor & Graphics.RIGHT) != 0) {
      startX = x - measureWidth(text);
    }
    else
    {
      if ((anchor & Graphics.HCENTER) != 0)
        startX = x - measureWidth(text) / 2;
      else
        startX = x; 
    }
    int startY;
    // Vertical anchoring uses the single line height from load, not each glyph's size: BOTTOM
    // starts height pixels above y, and VCENTER starts half that.
    if ((anchor & Graphics.BOTTOM) != 0) {
      startY = y - this.height;
    }
    else
    {
      if ((anchor & Graphics.VCENTER) != 0)
        startY = y - this.height / 2;
      else
        startY = y;
    }
    // Pen position relative to startX, grown by each drawn glyph's advance.
    int advance = 0;
    for (int index = 0; index < text.length(); index++) {
      int glyph;
      if ((glyph = glyphIndex(text.charAt(index))) != -559038737) {
        // Atlas x is 12 bits: the top byte of the first int supplies bits 0-7, and bits 4-7 of the
        // second int supply bits 8-11. For example, a top byte of 0x10 and a nibble of 0x2 give
        // 0x210, or 528.
        int srcX = (glyphData[glyph] & 0xFF000000) >>> 24 | (glyphData[(glyph + 1)] & 0xF0) << 4;
        // Atlas y is built the same way, from bits 16-23 of the first int plus the low nibble of
        // the second int as bits 8-11.
        int srcY = (glyphData[glyph] & 0xFF0000) >>> 16 | (glyphData[(glyph + 1)] & 0xF) << 8;
        int glyphWidth = (glyphData[glyph] & 0xFF00) >> 8;
        int glyphHeight = glyphData[glyph] & 0xFF;
        // The arithmetic shift keeps the sign, so the horizontal offset runs from -128 to 127. The
        // masked vertical offset and the advance below run from 0 to 255.
        int offsetX = (glyphData[(glyph + 1)] & 0xFF000000) >> 24;
        int offsetY = (glyphData[(glyph + 1)] & 0xFF0000) >> 16;
        int glyphAdvance = (glyphData[(glyph + 1)] & 0xFF00) >> 8;

        // Offsets move only where this glyph is drawn; the pen itself advances by glyphAdvance
        // alone.
        int drawX = startX + advance + offsetX;
        int drawY = startY + offsetY;
        // The glyph's cell is intersected with the caller's saved clip, so a glyph near its edge
        // is limited to the area the caller allowed.
        int clipLeft = Math.max(drawX, clipX);
        int clipTop = Math.max(drawY, clipY);

        int clipWidth = Math.min(drawX + glyphWidth, clipX + clipW) - clipLeft;
        int clipHeight = Math.min(drawY + glyphHeight, clipY + clipH) - clipTop;
        graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);

        // Shift the atlas so only the glyph's cell falls inside the clip
        graphics.drawImage(this.glyphImage, drawX - srcX, drawY - srcY, Graphics.TOP | Graphics.LEFT);

        advance += glyphAdvance;
      }
    }

    // Restores the saved clip. Without this, later drawing on this Graphics would stay confined to
    // the last glyph's cell.
    graphics.setClip(clipX, clipY, clipW, clipH);
  }

  /**
   * Maps a character to the even index where its pair starts in glyphData, two per character.
   * Space is 0 and '!' is 2; 'A' takes 64, right after '?' at 62, because '@' has no entry.
   */
  private static int glyphIndex(char ch)
  {
    switch (ch) { case ' ':
      return 0;
    case '!':
      return 2;
    case '"':
      return 4;
    case '#':
      return 6;
    case '$':
      return 8;
    case '%':
      return 10;
    case '&':
      return 12;
    case '\'':
      return 14;
    case '(':
      return 16;
    case ')':
      return 18;
    case '*':
      return 20;
    case '+':
      return 22;
    case ',':
      return 24;
    case '-':
      return 26;
    case '.':
      return 28;
    case '/':
      return 30;
    case '0':
      return 32;
    case '1':
      return 34;
    case '2':
      return 36;
    case '3':
      return 38;
    case '4':
      return 40;
    case '5':
      return 42;
    case '6':
      return 44;
    case '7':
      return 46;
    case '8':
      return 48;
    case '9':
      return 50;
    case ':':
      return 52;
    case ';':
      return 54;
    case '<':
      return 56;
    case '=':
      return 58;
    case '>':
      return 60;
    case '?':
      return 62;
    case 'A':
      return 64;
    case 'B':
      return 66;
    case 'C':
      return 68;
    case 'D':
      return 70;
    case 'E':
      return 72;
    case 'F':
      return 74;
    case 'G':
      return 76;
    case 'H':
      return 78;
    case 'I':
      return 80;
    case 'J':
      return 82;
    case 'K':
      return 84;
    case 'L':
      return 86;
    case 'M':
      return 88;
    case 'N':
      return 90;
    case 'O':
      return 92;
    case 'P':
      return 94;
    case 'Q':
      return 96;
    case 'R':
      return 98;
    case 'S':
      return 100;
    case 'T':
      return 102;
    case 'U':
      return 104;
    case 'V':
      return 106;
    case 'W':
      return 108;
    case 'X':
      return 110;
    case 'Y':
      return 112;
    case 'Z':
      return 114;
    case 'a':
      return 116;
    case 'b':
      return 118;
    case 'c':
      return 120;
    case 'd':
      return 122;
    case 'e':
      return 124;
    case 'f':
      return 126;
    case 'g':
      return 128;
    case 'h':
      return 130;
    case 'i':
      return 132;
    case 'j':
      return 134;
    case 'k':
      return 136;
    case 'l':
      return 138;
    case 'm':
      return 140;
    case 'n':
      return 142;
    case 'o':
      return 144;
    case 'p':
      return 146;
    case 'q':
      return 148;
    case 'r':
      return 150;
    case 's':
      return 152;
    case 't':
      return 154;
    case 'u':
      return 156;
    case 'v':
      return 158;
    case 'w':
      return 160;
    case 'x':
      return 162;
    case 'y':
      return 164;
    case 'z':
      return 166;
    // The remaining cases cover Turkish letters outside ASCII and continue the same two-step
    // numbering.
    case '\u00c7':
      return 168;
    case '\u00d6':
      return 170;
    case '\u00dc':
      return 172;
    case '\u00e7':
      return 174;
    case '\u00f6':
      return 176;
    case '\u00fc':
      return 178;
    case '\u011e':
      return 180;
    case '\u011f':
      return 182;
    case '\u0130':
      return 184;
    case '\u0131':
      return 186;
    case '\u015e':
      return 188;
    case '\u015f':
      return 190; }
    // Any other character, such as '@' or '[', gets this sentinel, which both callers check for
    // and skip.
    return -559038737;
  }
}
