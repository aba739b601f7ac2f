/*
 * Pages through help text kept in Strings.helpTexts as title and body pairs. render draws the
 * title at mid-width in the large font with the body 20 px below. update turns the page on the
 * left soft key and goes back to the menu on the right soft key.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends Screen {
    private int pageIndex;
    private final int textX;
    private final int textY = (GameCanvas.height - 120) >> 1;
    public HelpScreen() {
        textX = (GameCanvas.width - 120) >> 1;
        leftLabel = Strings.nextText;
        rightLabel = Strings.backText;
    }
    public final void render(Graphics g) {
        g.drawImage(Images.background, 0, 0, 0);
        g.setColor(GameAssets.helpColor);
        GameAssets.largeFont.draw(Strings.helpTexts[pageIndex], GameCanvas.width >> 1, textY, 2, 1, g);
        GameAssets.smallFont.draw(Strings.helpTexts[pageIndex + 1], textX, textY + 20, 0, g);
    }

    public final void show() {
        super.show();
        pageIndex = 0;
    }

    public final void update() {
        if(keys[6]) { //左軟鍵:下一頁
            // Steps two entries per page and wraps: with four entries, 0 goes to 2 and then back
            // to 0.
            if (pageIndex < Strings.helpTexts.length - 2) {
                pageIndex += 2;
            } else {
                pageIndex = 0;
            }
            keys[6] = false;
        }
        if(keys[7]) { //右軟鍵:返回選單
            GameCanvas.menuScreen.show();
            keys[7] = false;
        }
    }
}
