package bejt.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
* Chữ to đậm màu trắng cho menu và tiêu đề; cùng cách neo như FontRenderer.
*/
public final class MenuFont
{
  /**
   * Fetched once when the class loads and shared by every menu text draw.
   */
  static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

  static void drawText(Graphics g, String s, int x, int y, int anchor)
  {
    FontRenderer.draw(g, font, s, x, y, anchor);
  }

  public static void cleanup()
  {
    // nothing held
  }
}
