package bejt.game;

import javax.microedition.lcdui.Image;

/**
* Con voi đi tuần qua lại trên đường đua, hất ngã tay đua chạm vào nó.
*/
public final class Elephant
{
  public static Image[] images;
  public int x;
  public int y;
  public int dir;
  public int frame;
  public int walkTimer;

  public Elephant()
  {
    // A new one starts with dir 1. Its frames are shared by every instance.
    this.dir = 1;
  }

  public static void cleanup()
  {
    images = null;
  }
}
