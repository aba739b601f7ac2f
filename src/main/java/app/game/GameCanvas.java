/*
 * Runs the game on a full-screen canvas. startGame shares the key array with Screen, shows the
 * splash and starts a thread whose loop updates and repaints the current screen about every 40 ms.
 * Key and pointer callbacks write Screen's static key and pointer fields, which each screen reads
 * in its own update. init needs instance set first, since it reads the canvas size before building
 * every screen.
 */
package app.game;

import app.BaseCanvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends BaseCanvas implements Runnable {
    static GameCanvas instance;
    /**
     * Volatile because stopLoop, freezeUpdates and resumeUpdates may run on threads other than the
     * loop that reads them.
     */
    private static volatile boolean running, paused;
    static int width, height;
    /**
     * Frame period in milliseconds; 40 ms gives about 25 frames a second.
     */
    private static int frameDelay = 40;

    /**
     * This array is shared as Screen.keys by startGame. Indices 0..4 are the directions and fire, 5
     * is key 0, and 6 and 7 are the soft keys.
     */
    private static boolean keyStates[] = new boolean[9];

    //各UI頁面物件

    static Screen screen; //目前顯示中的UI畫面

    static Images playScreen; //遊戲進行中的畫面
    static MenuScreen menuScreen;      //主要選單畫面
    static HighScoreScreen scoreScreen;  //記分板
    static MessageScreen dialogScreen;  //訊息框
    static HelpScreen helpScreen; //遊戲說明

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public static void init() { //初始化
        width = instance.getWidth();         //讀取螢幕寬度
        height = instance.getHeight();       //讀取螢幕高度

        GameAssets.load(); //載入相關配置
        //載入所有頁面物件
        menuScreen = new MenuScreen();
        playScreen = new Images();
        scoreScreen = new HighScoreScreen();
        dialogScreen = new MessageScreen();
        helpScreen = new HelpScreen();
    }

    public final void paint(Graphics g) {
        if(screen != null) {
            screen.render(g);
            // Clears any translation left by render, so the soft-key labels land at true screen
            // coordinates, 8 px in from each side and 16 px above the bottom.
            g.translate(-g.getTranslateX(), -g.getTranslateY());

            // Screens 240 px wide or more get the large font for the labels.
            if (width >= 240) {
                if (screen.leftLabel != null) {
                    GameAssets.largeFont.draw(screen.leftLabel, 8, height - 16, 0, g);
                }
                if (screen.rightLabel != null) {
                    GameAssets.largeFont.draw(screen.rightLabel, width - 8, height - 16, 1, g);
                }
            } else {
                if (screen.leftLabel != null) {
                    GameAssets.smallFont.draw(screen.leftLabel, 8, height - 16, 0, g);
                }
                if (screen.rightLabel != null) {
                    GameAssets.smallFont.draw(screen.rightLabel, width - 8, height - 16, 1, g);
                }
            }
        }
    }

    //執行緒
    private long frameStart, frameTime;
    public final void run() {
        frameTime = 0;
        while(running) {  //遊戲尚未結束時
            try {
                frameStart = System.currentTimeMillis();  //取得目前時間
                Thread.yield();  //遊戲主內容,讓其他的Thread進行運算
                // While paused, or with no screen, the loop keeps its timing but skips update and
                // painting.
                if(!paused && screen != null) {
                    screen.update();
                    repaint();             //呼叫paint函式更新畫面
                    serviceRepaints();  //立即處理repaint要求
                }
                // Sleeps only for the rest of the frame: a 15 ms frame sleeps 25 ms, and a 50 ms
                // frame starts the next one at once.
                frameTime = System.currentTimeMillis() - frameStart; //本次執行的時間
                if(frameTime < frameDelay) {    //若本次執行時間未超過delay，
                    try {
                        Thread.sleep(frameDelay - frameTime); //休眠至delay
                    } catch (InterruptedException ie) {
                    }
                }
            } catch (Exception e) {
                // Caught inside the loop, so a failing frame is logged and the thread goes on.
                e.printStackTrace();
            }
        }
    }

    public static void freezeUpdates() { //暫停
        paused = true;
    }

    public static void resumeUpdates() { //繼續
        paused = false;
    }

    public static void stopLoop() {
        running = false;
    }

    //按鍵設定
    public final void handleKeyPressed(int keyCode) {
        // Game actions set slots 0 to 4 and return without calling the screen. Other keys set
        // slots 5 to 7 for key 0 and the soft-key codes, then go to screen.handleKey. After
        // startGame, keyStates and Screen.keys are the same array.
        switch (getGameAction(keyCode)) {
            case GameCanvas.UP:
                keyStates[0] = true;
                return;
            case GameCanvas.DOWN:
                keyStates[1] = true;
                return;
            case GameCanvas.LEFT:
                keyStates[2] = true;
                return;
            case GameCanvas.RIGHT:
                keyStates[3] = true;
                return;
            case GameCanvas.FIRE:
                keyStates[4] = true;
                return;
            default:
                switch(keyCode) {
                    case GameCanvas.KEY_NUM0: Screen.keys[5] = true;
                        break;
                    case -21:
                    case -6: Screen.keys[6] = true; //左軟鍵
                        break;
                    case -22:
                    case -7: Screen.keys[7] = true; //右軟鍵
                        break;
                    default:
                }

                // Needs a current screen, which startGame sets up through the splash.
                screen.handleKey(keyCode);
        }
    }

    public final void handleKeyReleased(int keyCode) {
        // Release clears the same slots but never calls handleKey, so screens see only presses.
        switch (getGameAction(keyCode)) {
            case GameCanvas.UP:
                keyStates[0] = false;
                return;
            case GameCanvas.DOWN:
                keyStates[1] = false;
                return;
            case GameCanvas.LEFT:
                keyStates[2] = false;
                return;
            case GameCanvas.RIGHT:
                keyStates[3] = false;
                return;
            case GameCanvas.FIRE:
                keyStates[4] = false;
                return;
            default:
                switch(keyCode) {
                    case GameCanvas.KEY_NUM0: Screen.keys[5] = false;
                        break;
                    case -21:
                    case -6: Screen.keys[6] = false; //左軟鍵
                        break;
                    case -22:
                    case -7: Screen.keys[7] = false; //右軟鍵
                        break;
                    default:
                }
        }
    }

    protected final void pointerPressed(int x, int y) {
        // State 1 marks a press or drag in progress; the menu turns it into 2 once handled and
        // treats 3 as a finished tap.
        Screen.pointerX = x;
        Screen.pointerY = y;
        Screen.pointerState = 1;
    }

    protected final void pointerDragged(int x, int y) {
        Screen.pointerX = x;
        Screen.pointerY = y;
        Screen.pointerState = 1;
    }

    protected final void pointerReleased(int x, int y) {
        // A release in the bottom 16 px acts as a soft key. On a 240 px screen, x below 32 sets
        // the left one and x above 208 the right one, and pointerState 0 keeps the release from
        // counting as a tap.
        if (y > height - 16) { //點擊軟鍵區域
            if (x < 32) Screen.keys[6] = true;
            if (x > width - 32) Screen.keys[7] = true;
            Screen.pointerState = 0;
            return;
        } else {
            Screen.pointerX = x;
            Screen.pointerY = y;
            Screen.pointerState = 3;
        }
    }

    protected final void sizeChanged(int w, int h) {
        // Positions that screens worked out in their constructors, such as HelpScreen's text
        // origin, keep their old values.
        width = w;
        height = h;
    }

    public final void startGame() {
        // Must come before the thread starts, since screens index Screen.keys on every update.
        Screen.keys = keyStates;

        instance = this;
        running = true;
        paused = false;
        new SplashScreen().show();
        Thread gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Puts every static back to its first value; the loop thread ends once it sees running cleared.
     */
    public static void cleanup() {
        running = paused = false;
        instance = null;
        screen = null;
        playScreen = null;
        menuScreen = null;
        scoreScreen = null;
        dialogScreen = null;
        helpScreen = null;
        width = height = 0;
        frameDelay = 40;
        keyStates = new boolean[9];
    }
}
