package bejt.game;

import javax.microedition.lcdui.Image;

/**
* Vụ nổ duy nhất: tâm (x, y), frame là khung 0-6, state 1 khi đang hiện.
*/
public final class Background
{
  /**
   * These frames are shared by every explosion. cleanup drops them.
   */
  public static Image[] images;
  public int x;
  public int y;
  public int frame;
  public int state;

  public static void cleanup()
  {
    images = null;
  }
}
