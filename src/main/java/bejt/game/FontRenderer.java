package bejt.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
* Chữ nhỏ màu trắng; y là mép trên, anchor 0 trái, 1 canh phải theo x, 2 canh giữa theo x.
*/
public final class FontRenderer
{
  static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  static void drawText(Graphics g, String s, int x, int y, int anchor)
  {
    draw(g, font, s, x, y, anchor);
  }

  static void draw(Graphics g, Font f, String s, int x, int y, int anchor)
  {
    // Any anchor other than 1 or 2 draws left-aligned.
    int a = Graphics.TOP | Graphics.LEFT;
    if (anchor == 1) a = Graphics.TOP | Graphics.RIGHT;
    if (anchor == 2) a = Graphics.TOP | Graphics.HCENTER;
    g.setFont(f);
    // Colour is always set to white, replacing any colour the caller set before.
    g.setColor(0xFFFFFF);
    g.drawString(s, x, y, a);
  }

  public static void cleanup()
  {
    // nothing held
  }
}
