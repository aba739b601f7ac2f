/*
 * Holds one object's position, velocity, timer and state; every instance shares the one static
 * image.
 */
package bejt.game;

import javax.microedition.lcdui.Image;

public final class ImageRegion
{
  public int x;
  public int y;
  public int velX;
  public int velY;
  public int timer;
  public int state;

  public static Image image;

  public static void cleanup()
  {
    image = null;
  }
}
