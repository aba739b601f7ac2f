/*
 * Lists the names given to addDevice and lets the player pick one to connect to once scanDone is
 * set; until then the screen shows a searching message and only the exit key works. reset clears
 * the list and the cursor before a new scan.
 */
package bejt.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
* Danh sách máy tìm thấy: chọn một máy để kết nối.
*/
public final class DeviceScanner
{
  private static Vector names = new Vector();
  static boolean scanDone;
  private static int cursor;

  static void reset()
  {
    names.removeAllElements();
    scanDone = false;
    cursor = 0;
  }

  static void addDevice(String friendlyName)
  {
    names.addElement(friendlyName);
  }

  static void update()
  {
    if (!scanDone) {
      if (GameCanvas.keysPressed[13]) {
        GameCanvas.clearKeys();
        RaceScene.openLogoMenu();
      }
      return;
    }
    if (GameCanvas.keysPressed[2]) {
      GameCanvas.clearKeys();
      // Up wraps from the first name to the last; with an empty list that gives -1, which the next
      // line clamps to 0.
      if (--cursor < 0) cursor = names.size() - 1;
      if (cursor < 0) cursor = 0;
    } else if (GameCanvas.keysPressed[8]) {
      GameCanvas.clearKeys();
      if (++cursor > names.size() - 1) cursor = 0;
    } else if (GameCanvas.keysPressed[5] || GameCanvas.keysPressed[12]) {
      GameCanvas.clearKeys();
      // Connecting needs at least one name; the cursor is passed as the device's list index.
      if (names.size() > 0) {
        GameMidlet.clientLink.btClient.connectDevice(cursor);
        GameCanvas.screenState = 9;
      }
    } else if (GameCanvas.keysPressed[13]) {
      GameCanvas.clearKeys();
      RaceScene.openLogoMenu();
    }
  }

  static void paint(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    if (!scanDone) {
      FontRenderer.drawText(g, "\u0110ang t\u00ecm...", GameCanvas.screenCenterX, 10, 2);
    } else {
      g.setColor(3355443);
      // Rows are 18 high, and the highlight starts 3 above its name's text at 30 + i * 18.
      g.fillRect(0, 27 + cursor * 18, GameCanvas.screenWidth, 18);
      for (int i = 0; i < names.size(); i++)
        FontRenderer.drawText(g, (String) names.elementAt(i), 10, 30 + i * 18, 0);
      FontRenderer.drawText(g, "Ch\u1ecdn", 4, GameCanvas.screenHeight - 16, 0);
    }
    FontRenderer.drawText(g, "Tho\u00e1t", GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 16, 1);
  }

  public static void cleanup()
  {
    reset();
  }
}
