/*
 * Runs the game's one full-screen loop on its own thread. On each tick of about 40 ms it either
 * handles an open dialog or calls the update routine for the current screenState, then repaints
 * and waits for the paint to finish. Key events map device codes to 14 slots, setting a one-shot
 * pressed flag and a held flag. A dialog opened by showDialog takes all input and is drawn over
 * the current screen until hideDialog clears it. cleanup resets every static and stops the running
 * loop.
 */
package bejt.game;

import java.io.IOException;
import java.util.Vector;

import app.BaseCanvas;
import app.ResourceLoader;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
* Canvas duy nhất của trò chơi: vòng lặp 40 ms, bảng trạng thái màn hình, phím và hộp thoại.
*/
public final class GameCanvas extends BaseCanvas
  implements Runnable
{
  /**
   * Picks both the update and the paint branch; a value with no case, such as 0 after cleanup,
   * does no update and paints a black screen.
   */
  static int screenState;
  static boolean running;
  static int screenWidth;
  static int screenHeight;
  static int screenCenterX;
  static int screenCenterY;
  /**
   * Indexed by toKey results 0 to 13; a pressed flag stays set until clearKeys, while a held flag
   * stays true until the key is released.
   */
  static boolean[] keysPressed = new boolean[14];
  static boolean[] keysHeld = new boolean[14];

  /**
   * While this is non-null, run sends input to updateDialog instead of the screen, and paint draws
   * the box on top.
   */
  static String dialogText;
  private static NameHandlerPair dialogLeft;
  private static NameHandlerPair dialogMiddle;
  private static NameHandlerPair dialogRight;

  public GameCanvas()
  {
  }

  public final void init()
  {
    setFullScreenMode(true);
    setSizes(getWidth(), getHeight());
    try {
      // A failed load is ignored, leaving Assets.image as it was.
      Assets.image = ResourceLoader.loadImage("/logo.png", 53, 0);
    } catch (IOException e) {
    }
    RaceScene.openLogoMenu();
    // running must be true before the thread starts, or the loop ends at once and the app is
    // destroyed.
    running = true;
    new Thread(this).start();
  }

  private static void setSizes(int w, int h)
  {
    screenWidth = w;
    screenHeight = h;
    screenCenterX = w / 2;
    screenCenterY = h / 2;
  }

  protected final void sizeChanged(int w, int h)
  {
    setSizes(w, h);
  }

  public final void run()
  {
    // a canvas made again (the game started again in the same VM) ends this loop
    while (running && GameMidlet.gameCanvas == this) {
      // For example, a 15 ms frame then sleeps 25 ms, while a frame of 40 ms or more goes straight
      // to the next one.
      long start = System.currentTimeMillis();
      try {
        if (dialogText != null) updateDialog();
        else update();
        repaint();
        serviceRepaints();
      } catch (Exception e) {
        // An exception in one frame is printed and the loop goes on.
        e.printStackTrace();
      }
      long time = System.currentTimeMillis() - start;
      if (time < 40) {
        try {
          Thread.sleep(40 - time);
        } catch (InterruptedException e) {
        }
      }
    }
    // Only the current canvas ends the app; the thread of a replaced canvas just exits.
    if (GameMidlet.gameCanvas == this) GameMidlet.instance.notifyDestroyed();
  }

  private static void update()
  {
    switch (screenState) {
      case 1: RaceScene.updateRace(); break;
      case 4: RaceScene.updateMainMenu(); break;
      case 7: RaceScene.updateNewGameMenu(); break;
      case 8: LobbyScreen.update(); break;
      case 9: ConnectScreen.update(); break;
      case 10: DeviceScanner.update(); break;
      case 11: RaceScene.updateTrackMenu(); break;
      case 12: RaceScene.updateModeMenu(); break;
      case 13: RaceScene.updateUpgradeMenu(); break;
    }
  }

  // Phím 12 chọn nút trái, 5 nút giữa, 13 nút phải; phím được xóa trước khi gọi hành động.
  private static void updateDialog()
  {
    NameHandlerPair pick = null;
    // One button per tick at most, with left taking priority over middle and middle over right.
    if (keysPressed[12]) pick = dialogLeft;
    else if (keysPressed[5]) pick = dialogMiddle;
    else if (keysPressed[13]) pick = dialogRight;
    clearKeys();
    if (pick != null && pick.handler != null) pick.handler.invoke();
  }

  protected final void paint(Graphics g)
  {
    switch (screenState) {
      case 1:
        // Xóa thanh dưới, nơi hộp thoại đã vẽ nhãn nút của nó.
        g.setColor(0);
        g.fillRect(0, screenHeight - 18, screenWidth, 18);
        RaceScene.paintRace(g);
        break;
      case 4: RaceScene.paintMainMenu(g); break;
      case 7: RaceScene.paintNewGameMenu(g); break;
      case 8: LobbyScreen.paint(g); break;
      case 9: ConnectScreen.paint(g); break;
      case 10: DeviceScanner.paint(g); break;
      case 11: RaceScene.paintTrackMenu(g); break;
      case 12: RaceScene.paintCharMenu(g); break;
      case 13: RaceScene.paintUpgradeMenu(g); break;
      default:
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }
    if (dialogText != null) paintDialog(g);
  }

  private static void paintDialog(Graphics g)
  {
    // Undoes any translation and clip left by the screen's paint, so the box uses absolute screen
    // coordinates.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, screenWidth, screenHeight);
    Vector lines = wrap(dialogText, screenWidth - 16);
    int lineHeight = FontRenderer.font.getHeight();
    // Example: 3 lines of 12 px give a 48 px box, centred vertically, with 6 px of padding above
    // and below the text.
    int boxHeight = lines.size() * lineHeight + 12;
    int top = (screenHeight - boxHeight) / 2;
    g.setColor(0);
    g.fillRect(2, top, screenWidth - 4, boxHeight);
    g.fillRect(0, screenHeight - 18, screenWidth, 18);
    g.setColor(16755456);
    g.drawRect(2, top, screenWidth - 5, boxHeight - 1);
    for (int i = 0; i < lines.size(); i++)
      FontRenderer.drawText(g, (String) lines.elementAt(i), screenCenterX, top + 6 + i * lineHeight, 2);
    if (dialogLeft != null) FontRenderer.drawText(g, dialogLeft.name, 4, screenHeight - 16, 0);
    if (dialogMiddle != null) FontRenderer.drawText(g, dialogMiddle.name, screenCenterX, screenHeight - 16, 2);
    if (dialogRight != null) FontRenderer.drawText(g, dialogRight.name, screenWidth - 4, screenHeight - 16, 1);
  }

  // Ngắt câu theo khoảng trắng cho vừa bề rộng.
  private static Vector wrap(String text, int width)
  {
    Vector lines = new Vector();
    String line = "";
    int start = 0;
    while (start < text.length()) {
      // Each space ends a word, so two spaces in a row give an empty word, which is joined with an
      // extra space.
      int end = text.indexOf(' ', start);
      if (end < 0) end = text.length();
      String word = text.substring(start, end);
      String next = line.length() == 0 ? word : line + " " + word;
      // A word wider than width on an empty line is kept whole and overflows. If only "aa" fits,
      // "aa bb" pushes "aa" and starts "bb".
      if (line.length() > 0 && FontRenderer.font.stringWidth(next) > width) {
        lines.addElement(line);
        line = word;
      } else {
        line = next;
      }
      start = end + 1;
    }
    // Empty text gives no lines and a 12 px box.
    if (line.length() > 0) lines.addElement(line);
    return lines;
  }

  static void showDialog(String text, NameHandlerPair left, NameHandlerPair middle, NameHandlerPair right)
  {
    dialogLeft = left;
    dialogMiddle = middle;
    dialogRight = right;
    dialogText = text;
    // Clears presses so the key that opened the dialog does not pick a button on the next tick.
    clearKeys();
  }

  static void showMessage(String s)
  {
    // Only a middle button, chosen with key 5.
    showDialog(s, null, new NameHandlerPair("OK", new RefreshAction()), null);
  }

  static void hideDialog()
  {
    dialogText = null;
    dialogLeft = null;
    dialogMiddle = null;
    dialogRight = null;
  }

  static void clearKeys()
  {
    // keysHeld is left alone, so held keys survive a dialog.
    for (int i = 0; i < 14; i++) keysPressed[i] = false;
  }

  public final void handleKeyPressed(int keyCode)
  {
    int key = toKey(keyCode);
    // Unmapped codes (-1) are dropped.
    if (key >= 0) {
      keysPressed[key] = true;
      keysHeld[key] = true;
    }
  }

  public final void handleKeyReleased(int keyCode)
  {
    int key = toKey(keyCode);
    if (key >= 0) keysHeld[key] = false;
  }

  // Số 0-9 giữ nguyên; lên 2, trái 4, bắn 5, phải 6, xuống 8; phím mềm trái 12, phải 13.
  private int toKey(int keyCode)
  {
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) return keyCode - Canvas.KEY_NUM0;
    if (keyCode == -5) return 5;
    if (keyCode == -6) return 12;
    if (keyCode == -7) return 13;
    int action = 0;
    try {
      // getGameAction throws IllegalArgumentException for an invalid code; action then stays 0,
      // matches no case, and gives -1.
      action = getGameAction(keyCode);
    } catch (IllegalArgumentException e) {
    }
    switch (action) {
      case Canvas.UP: return 2;
      case Canvas.LEFT: return 4;
      case Canvas.FIRE: return 5;
      case Canvas.RIGHT: return 6;
      case Canvas.DOWN: return 8;
    }
    return -1;
  }

  /** Puts every static back to its first value; the loop of the canvas made before ends. */
  public static void cleanup()
  {
    // The old loop sees this on its next check and ends.
    running = false;
    screenState = 0;
    screenWidth = screenHeight = screenCenterX = screenCenterY = 0;
    keysPressed = new boolean[14];
    keysHeld = new boolean[14];
    hideDialog();
  }
}
