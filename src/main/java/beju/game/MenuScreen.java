package beju.game;

import app.ResourceLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * main menu
 */
public final class MenuScreen extends Scene {
    /**
     * currently selected menu
     */
    private int selectedMenu;

    /**
     * font to draw menu items
     */
    private Font font;

    /**
     * currently selected item
     */
    private int selectedItem;

    /**
     * menu items X coordinate
     */
    private int textX;

    /**
     * startY position of menu items
     */
    private int listTop;

    /**
     * menu item height
     */
    private final int itemHeight;

    /**
     * previous menu
     */
    private int previousMenu;

    /**
     * current Y position of each item
     */
    private int[] itemY;

    /**
     * previously selected item
     */
    private int previousItem;

    /**
     * crazy image
     */
    private final Image crazyImage;

    /**
     * select menu image
     */
    private final Image selectImage;

    /**
     * X position of the crazy image
     */
    private final int crazyX;

    /**
     * Y position of the crazy image
     */
    private int crazyY;

    /**
     * velocity of the crazy image
     */
    private int crazyVelocity;

    /**
     * should draw splash screen
     */
    private boolean showTitle = true;

    /**
     * counter for delay before starting main menu
     */
    private int exitTimer;

    /**
     * one entry per snow flake
     */
    private final int[] particleCount;

    /**
     * y position of each snow flake
     */
    private final int[] particleY;

    /**
     * speed of each snowflake
     */
    private final int[] particleSpeed;

    /**
     * X position of pointer animation
     */
    private int titleX;

    /**
     * Default constructor
     */
    public MenuScreen() {
        super();

        // init the font
        this.font = Resources.font;

        // set item height
        itemHeight = 24;

        // initial snowflakes
        int maxSnowflakes = (GameCanvas.width * GameCanvas.height) / 4000;

        // Allow at most nine snowflakes, with roughly one per 4000 pixels of screen. A 240x320
        // screen gives 76800/4000 = 19, so it is capped at 9. Screens under 4000 pixels get zero
        // flakes and the paint loop then does nothing.
        if (maxSnowflakes < 9) {
            particleCount = new int[maxSnowflakes];
        } else {
            particleCount = new int[9];
        }

        particleY = new int[particleCount.length];
        particleSpeed = new int[particleCount.length];

        // load saved settings
        byte[] b = Resources.loadBytes("EggCfg");

        // The saved record must be exactly five bytes long. Anything else, including a missing
        // record, falls back to vibration on and Vietnamese. Only bytes 1 and 3 are read back.
        if (b == null || b.length != 5) {
            CMidlet.vibration = true;
            Strings.language = Strings.LANG_VIETNAMESE;
        } else {
            CMidlet.vibration = b[1] != 0;
            Strings.language = b[3];
        }

        Strings.loadStrings();
        enterMenu(Strings.MENU_MAIN, 0);

        // load crazy pic
        crazyImage = Resources.loadImage("crazy");
        selectImage = Resources.loadImage("select");

        // calculate crazy position
        crazyX = (GameCanvas.width - crazyImage.getWidth()) >> 1;
        // Start the image 150 pixels above its centred position so that it falls into view.
        crazyY = ((GameCanvas.height - crazyImage.getHeight()) >> 1) - 150;

        // start pointer at the right edge
        titleX = GameCanvas.width;
    }

    /**
     * updates menu items positions and other stuff on enter new menu
     */
    public final void enterMenu(final int menu, final int item) {
        previousMenu = selectedMenu;
        previousItem = selectedItem;

        selectedMenu = menu;
        selectedItem = item;
        Scene.pointerState = Scene.POINTER_IDLE;

        // init X and Y coordinates of items
        textX = (GameCanvas.width >> 1) + 15;
        // Centre the whole list vertically. For example, five items at 24px each on a 320px screen
        // give (320 - 120) / 2 = 100.
        listTop = (GameCanvas.height - (itemHeight * Strings.menuItems[selectedMenu].length)) >> 1;

        // set initial item position
        itemY = new int[Strings.menuItems[selectedMenu].length];

        // Every item starts at listTop. paint then eases each one down to its own row, so the list
        // slides open on every menu change.
        for (int i = 0; i < Strings.menuItems[selectedMenu].length; i++) {
            itemY[i] = listTop;
        }
    }

    /**
     * Paints the menu
     */
    public final void paint(final Graphics g) {
        // animate snowflakes
        g.setColor(0xAB57DF);

        for (int i = 0; i < particleCount.length; i++) {
            // Speeds are stored in eighths of a pixel per frame. The arrays are never filled here,
            // so they remain zero and the flakes do not move.
            particleY[i] -= particleSpeed[i] >> 3;

            // Once a flake is fully above the top edge, wrap it back below the bottom.
            if (particleY[i] + particleSpeed[i] < 0) {
                particleY[i] += GameCanvas.height + particleSpeed[i];
            }
        }

        // draw bg
        g.drawImage(Resources.background, GameCanvas.width >> 1, GameCanvas.height >> 1, Graphics.VCENTER | Graphics.HCENTER);

        if (showTitle) // draw title screen
        {
            // draw the image below it
            g.drawImage(Resources.glow, (GameCanvas.width / 2) - 60, (GameCanvas.height / 2) - 60, 0);

            // falling image
            g.drawImage(crazyImage, crazyX, crazyY, 0);

            // draw pointer on top
            g.drawImage(Resources.pointer, titleX, GameCanvas.height / 2, 0);

            // apply gravity
            crazyVelocity += 3;

            // update Y position
            crazyY += crazyVelocity;

            final int crazyCenterY = (GameCanvas.height - 30) >> 1;

            // check if image hits bottom
            if (crazyY >= crazyCenterY) {
                crazyY = crazyCenterY;
                // Bounce by reversing the velocity and keeping 4/5 of it, using integer division.
                // For example, 20 becomes -16. Repeated bounces eventually reach zero.
                crazyVelocity = (-crazyVelocity << 2) / 5;

                // The countdown starts only once, after the bounce has died out. Every later
                // landing frame then uses up one tick of it.
                if (crazyVelocity == 0 && exitTimer == 0) {
                    exitTimer = 100;
                }

                if (exitTimer > 0) {
                    exitTimer--;
                    titleX -= 5;
                }

                // Leave the title at tick 10 rather than 0, so the last ten ticks of the pointer
                // slide are never drawn.
                if (exitTimer == 10) {
                    showTitle = false;
                }
            }

            // draw only title
            return;
        }

        // set color for selected string
        g.setColor(Resources.highlight);

        // highlight selected item
        if (selectedItem > -1) {
            // selectedItem is -1 after a touch outside the items, and then no highlight is drawn.
            g.drawImage(
                    selectImage,
                    -10 + ((GameCanvas.width - font.stringWidth(Strings.menuItems[selectedMenu][selectedItem])) >> 1),
                    itemY[selectedItem] - 5,
                    Graphics.TOP | Graphics.HCENTER);
        }

        // The settings items need their current values appended. This assumes the settings menu
        // always has at least four entries.
        if (selectedMenu != Strings.MENU_SETTINGS) {
            // draw all items
            for (int i = 0; i < Strings.menuItems[selectedMenu].length; i++)
            {
                font.drawString(Strings.menuItems[selectedMenu][i], textX, itemY[i], 2, g);
            }
        } else // draw settings menu
        {
            // draw music item
            font.drawString(Strings.menuItems[selectedMenu][0] + ((CMidlet.soundMuted) ? "OFF" : "ON"),
                    textX, itemY[0], 2, g);

            // draw vibration menu
            font.drawString(Strings.menuItems[selectedMenu][1] + ((CMidlet.vibration) ? Strings.onText : Strings.offText), textX, itemY[1], 2,
                    g);

            // draw language menu item
            font.drawString(Strings.menuItems[selectedMenu][2] + Strings.languageNames[Strings.language], textX, itemY[2], 2, g);

            // draw back 
            font.drawString(Strings.menuItems[selectedMenu][3], textX, itemY[3], 2, g);
        }

        // move elements to their position 
        int listY = listTop;

        // Each item moves a quarter of its remaining distance toward its row, with at least 1px
        // per frame. For example, 100 to go gives 25, then 18, and so on. Items already at or past
        // their row get n <= 0 and do not advance.
        for (int n = 0, i = 0; i < Strings.menuItems[selectedMenu].length; i++) {
            n = listY - itemY[i];

            // get delta
            if (n >= 4) {
                n >>= 2;
            } else if (n > 0) {
                n = 1;
            }

            itemY[i] += n;
            listY += itemHeight;
        }
    }

    public final void update() {
        // cancel other keypresses if this is titlescreen
        if (showTitle) {
            GameCanvas.clearKeys();
            Scene.pointerState = Scene.POINTER_IDLE;
            return;
        }

        // up
        if (GameCanvas.pressedKeys[2] && selectedItem > 0) {
            selectedItem--;

            // Empty entries act as spacers and are stepped over by one. The identity compare
            // relies on the empty literals being interned. Two adjacent spacers would leave the
            // cursor on a spacer.
            if (Strings.menuItems[selectedMenu][selectedItem] == "") {
                selectedItem--;
            }
        }

        // down
        if (GameCanvas.pressedKeys[8] && selectedItem < Strings.menuItems[selectedMenu].length - 1) {
            selectedItem++;

            // The same spacer skip applies going down. Stepping past the last entry would index
            // out of range if the final item were empty.
            if (Strings.menuItems[selectedMenu][selectedItem] == "") {
                selectedItem++;
            }
        }

        // select
        if (GameCanvas.pressedKeys[5]) {
            activateItem();
        }

        // clear keys
        GameCanvas.clearKeys();

        // check touch input
        if (Scene.pointerState == Scene.POINTER_PRESSED) {
            // Touch picks an item purely by the row under the pointer.
            selectedItem = -1;

            if (Scene.pointerY > listTop) {
                selectedItem = (Scene.pointerY - listTop) / itemHeight;

                if (selectedItem >= Strings.menuItems[selectedMenu].length) {
                    selectedItem = -1;
                } else if (Strings.menuItems[selectedMenu][selectedItem] == "") {
                    selectedItem = -1;
                }
            }

            // Marking the press as dragged stops a held touch from re-selecting every frame until
            // it is released.
            Scene.pointerState = Scene.POINTER_DRAGGED;
        }

        if (Scene.pointerState == Scene.POINTER_RELEASED) {
            // A release only activates the item when the press landed on a valid row.
            if (selectedItem != -1) {
                activateItem();
            }

            Scene.pointerState = Scene.POINTER_IDLE;
        }
    }

    /**
     * activates currently selected item
     */
    private void activateItem() {
        // MAIN MENU
        if (selectedMenu == Strings.MENU_MAIN) {
            switch (selectedItem) {
                case 0: {
                    GameCanvas.board.show();

                    PuzzleScreen puzzle = GameCanvas.board;

                    puzzle.score = 0;
                    puzzle.level = 0;
                    puzzle.startLevel(puzzle.level);

                    CMidlet.playTrack(1);
                    CMidlet.playMusic();
                    break;
                }
                case 1: // highscores
                {
                    GameCanvas.highScoreScreen.show();
                    break;
                }
                case 2:
                    enterMenu(Strings.MENU_SETTINGS, 0);
                    break;
                case 3:
                    GameCanvas.helpScreen.show();
                    break;
                case 4:
                    GameCanvas.exitDialog.setText(Strings.exitPrompt);
                    break;
            }
        } else // SETTINGS MENU
        if (selectedMenu == Strings.MENU_SETTINGS) {
            switch (selectedItem) {
                case 0: // sound
                    CMidlet.stopMusic();
                    CMidlet.soundMuted = !CMidlet.soundMuted;
                    CMidlet.playMusic();
                    break;
                case 1: // vibration
                    CMidlet.vibration = !CMidlet.vibration;
                    break;
                case 2: // language
                {
                    // Toggling works only because there are exactly two languages, numbered 0 and
                    // 1.
                    Strings.language = 1 - Strings.language;
                    Strings.loadStrings();

                    // update soft key labels
                    GameCanvas.exitDialog.leftLabel = Strings.yesText;
                    GameCanvas.exitDialog.rightLabel = Strings.noText;
                    GameCanvas.helpScreen.leftLabel = Strings.nextText;
                    GameCanvas.helpScreen.rightLabel = Strings.backText;
                    GameCanvas.highScoreScreen.leftLabel = Strings.nextText;
                    GameCanvas.highScoreScreen.rightLabel = Strings.backText;
                    break;
                }
                case 3: // back
                {
                    // save settings
                    byte[] b = new byte[5];

                    // Only bytes 1 and 3 are meaningful. The rest stay zero so that the record
                    // length matches the five-byte check on load.
                    if (b.length == 5) {
                        b[1] = (byte) ((CMidlet.vibration) ? 1 : 0);
                        b[3] = (byte) Strings.language;
                    }

                    Resources.saveBytes(b, "EggCfg");

                    // return to main menu
                    if (previousMenu != -1) {
                        // Clearing selectedMenu first makes enterMenu record -1 as the previous
                        // menu, so a second back action does nothing.
                        selectedMenu = -1;
                        enterMenu(previousMenu, previousItem);
                    }
                    break;
                }
            }
        } else if (selectedMenu == Strings.MENU_PAUSE) {
            switch (selectedItem) {
                case 0:
                    GameCanvas.board.show();
                    break;
                case 1: {
                    // rearrange gifts
                    PuzzleScreen s = GameCanvas.board;

                    ResourceLoader.out.println("YEYE");
                    // Rearranging costs 10% of the score, rounded down. For example, 257 becomes
                    // 232.
                    s.score -= s.score / 10;

                    int x1 = 0;
                    int x2 = 0;
                    int y1 = 0;
                    int y2 = 0;

                    // Perform 100 random swaps between non-empty cells, keeping away from the
                    // outer ring. The abs call is needed because nextInt() % n can be negative.
                    for (int i = 0; i < 100; i++) {
                        do {
                            x1 = PuzzleScreen.abs(s.rng.nextInt() % (s.dim - 2)) + 1;
                            y1 = PuzzleScreen.abs(s.rng.nextInt() % (s.dim - 2)) + 1;
                        } while (s.grid[x1][y1] == -1);

                        do {
                            x2 = PuzzleScreen.abs(s.rng.nextInt() % (s.dim - 2)) + 1;
                            y2 = PuzzleScreen.abs(s.rng.nextInt() % (s.dim - 2)) + 1;
                        } while (s.grid[x2][y2] == -1);

                        ResourceLoader.out.println(x1 + " " + y1 + " " + x2 + " " + y2);

                        int tmp = s.grid[x1][y1];
                        s.grid[x1][y1] = s.grid[x2][y2];
                        s.grid[x2][y2] = tmp;
                    }

                    GameCanvas.board.show();
                    break;
                }
                case 2: // end game
                    // A qualifying score goes straight to the high-score screen. Otherwise the
                    // player returns to the main menu.
                    if (GameCanvas.highScoreScreen.addScore(GameCanvas.board.score)) {
                        GameCanvas.current = GameCanvas.highScoreScreen;
                    } else {
                        enterMenu(Strings.MENU_MAIN, 0);
                        show();
                    }
                    break;
            }
        }
    }

    public final void show() {
        // switch to menu track
        CMidlet.playTrack(0);
        CMidlet.playMusic();
        Scene.pointerState = Scene.POINTER_IDLE;
        // Switch the track before making this screen current.
        super.show();
    }
}
