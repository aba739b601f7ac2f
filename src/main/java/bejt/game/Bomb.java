package bejt.game;

import javax.microedition.lcdui.Image;

/**
* Quả bom: state 0 nghỉ, 1 đang bay; timer đếm tới lúc nổ.
*/
public final class Bomb
{
  /**
   * One image is shared by every bomb. cleanup drops it.
   */
  public static Image image;
  public int state;
  public int timer;
  public int x;
  public int y;
  public int velX;
  public int velY;

  public static void cleanup()
  {
    image = null;
  }
}
