package bejt.game;

import javax.microedition.lcdui.Image;

/**
* Vụ nổ duy nhất: tâm (originX, originY), cellWidth là khung 0-6, cellHeight 1 khi đang hiện.
*/
public final class Background
{
  public static Image[] tiles;
  public int originX;
  public int originY;
  public int cellWidth;
  public int cellHeight;

  public static void cleanup()
  {
    tiles = null;
  }
}
