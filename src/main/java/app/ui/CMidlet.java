/*
 * Entry point of the MIDlet: the constructor loads resources and music, builds the game canvas and
 * makes it current, and the lifecycle callbacks resume, pause or stop that canvas. All state is
 * static, so scenes can call showInput, vibrate and shutdown without holding a reference, but the
 * constructor must run first because those helpers use instance and display. High-score name entry
 * goes through one shared text box, and its OK or Cancel result is written to a score slot before
 * the canvas is shown again.
 */
package app.ui;

import app.BaseMidlet;
import app.DisplayUtil;
import app.ResourceLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class CMidlet extends BaseMidlet implements CommandListener {
   private static CMidlet instance;
   private static GameCanvas canvas;
   private static DisplayUtil display;
   private static Command okCommand;
   private static Command cancelCommand;
   private static TextBox inputBox;
   /**
    * Score table entry that the next OK or Cancel writes a name into; set on every showInput call.
    */
   private static int inputSlot;
   static boolean vibrationEnabled;

   public CMidlet() {
      super(-26, 0);
      // showInput registers this instance as the text box listener, and shutdown calls destroyApp
      // on it.
      instance = this;
      Resources.init();
      MusicPlayer.init();
      canvas = new GameCanvas();
      display = DisplayUtil.getInstance(this);
      display.setCurrent(canvas);
   }

   /**
    * The text box is created once and reused; only the score slot changes between calls.
    * It allows up to 5 characters, matching the 5-byte names the score table stores.
    */
   public static void showInput(int slot) {
      inputSlot = slot;
      if (inputBox == null) {
         okCommand = new Command(Texts.okLabel, Command.OK, 1);
         cancelCommand = new Command(Texts.cancelLabel, Command.CANCEL, 1);
         inputBox = new TextBox("", "", 5, TextField.ANY);
         inputBox.addCommand(okCommand);
         inputBox.addCommand(cancelCommand);
         inputBox.setCommandListener(instance);
      }

      display.setCurrent(inputBox);
   }

   protected void startApp() {
      display.setCurrent(canvas);
      GameCanvas.resume();
   }

   protected void pauseApp() {
      GameCanvas.pause();
      this.notifyPaused();
   }

   protected void destroyApp(boolean unconditional) {
      GameCanvas.stop();
      this.notifyDestroyed();
   }

   public static void shutdown() {
      instance.destroyApp(false);
   }

   public void commandAction(Command command, Displayable displayable) {
      // A command the loader reports as handled stops here; only other commands are matched
      // against the text box's OK and Cancel.
      if (!ResourceLoader.handleCommand(this, command, displayable)) {
         if (displayable == inputBox) {
            if (command == okCommand) {
               GameCanvas.scoreScene.saveName(inputBox.getString(), inputSlot);
               display.setCurrent(canvas);
            }

            if (command == cancelCommand) {
               // Cancel still stores a placeholder name, so the new score stays in the table and
               // is written to storage.
               GameCanvas.scoreScene.saveName("...", inputSlot);
               display.setCurrent(canvas);
            }
         }

      }
   }

   public static void vibrate(int duration) {
      if (vibrationEnabled) {
         display.vibrate(200);
      }

   }

   /**
    * Clears every static field; the constructor must run again before the static helpers are used.
    */
   public static void cleanup() {
      instance = null;
      canvas = null;
      display = null;
      okCommand = null;
      cancelCommand = null;
      inputBox = null;
      inputSlot = 0;
      vibrationEnabled = false;
   }
}
