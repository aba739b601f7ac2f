package app.game;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public static boolean[] keys;				//按鍵狀態
    static int pointerX, pointerY, pointerState; //觸碰位置與狀態
    public String leftLabel, rightLabel;
    public abstract void render(Graphics g);         //UI畫面繪圖

    public void handleKey(int keyCode) { }            //UI單點按鍵動作
    public void update() { }                    //UI更新
    /**
     * This assumes keys has been assigned, which startGame does before the loop runs.
     */
    static void clearKeys() { for(int i=0;i<keys.length;i++) keys[i] = false; }
    public void show() { GameCanvas.screen = this; }

    public static void cleanup() {
        keys = null;
        pointerX = pointerY = pointerState = 0;
    }
}
