package beju.game;

import javax.microedition.lcdui.Graphics;

/**
 * Help screen
 */
public final class HelpScreen extends Scene {
    /**
     * current help page
     */
    private int page;

    /**
     * text X position
     */
    private final int textX;

    /**
     * text Y position
     */
    private final int textY;

    /**
     * Default constructor
     */
    public HelpScreen() {
        super();

        // center the text block
        textY = (GameCanvas.height - 120) >> 1;
        // Centre a nominal 120x120 text block on the screen.
        textX = (GameCanvas.width - 120) >> 1;

        leftLabel = Strings.nextText;
        rightLabel = Strings.backText;
    }

    /**
     * Paints help screen
     */
    public final void paint(final Graphics g) {
        // draw bg
        g.drawImage(Resources.background, GameCanvas.width >> 1, GameCanvas.height >> 1, Graphics.VCENTER | Graphics.HCENTER);

        g.setColor(Resources.textColor);

        // draw current page title
        Resources.largeFont.drawString(Strings.helpPages[page], GameCanvas.width >> 1, textY, 2, 1, g);

        // draw page text
        Resources.smallFont.drawString(Strings.helpPages[page + 1], textX, textY + 20, 0, g);
    }

    /**
     * Enter screen
     */
    public final void show() {
        super.show();

        // return to first page
        page = 0;
    }

    /**
     * Updates help screen
     */
    public final void update() {
        // next page (left soft key)
        if (GameCanvas.pressedKeys[12]) {
            // Pages are stored as title/body pairs, so each step moves by two. After the last pair
            // it wraps back to the first.
            if (page < Strings.helpPages.length - 2) {
                page += 2;
            } else {
                page = 0;
            }

            // Clear only the soft keys used here.
            GameCanvas.pressedKeys[12] = false;
        }

        // process back command (right soft key)
        if (GameCanvas.pressedKeys[13]) {
            GameCanvas.menu.show();
            GameCanvas.pressedKeys[13] = false;
        }

        GameCanvas.clearKeys();
    }
}
