/*
 * Runs the title intro and every menu page. The constructor reads the saved settings record, loads
 * strings, images and the egg sprite sheet, and tiles the shared background. render plays the
 * intro, then draws the current page while sliding items into place. update turns keys and taps
 * into a selection, and activateSelected acts on it. openScreen switches pages while remembering
 * one page back for returnToPrevious.
 */
package app.game;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Screen {
    private int screenId;      //目前的頁面ID
    private Font textDrawer; //選單文字物件
    private int selectedIndex; //目前被選取的選單項目
    private int textX;         //選單項目中間的X座標
    private int textY;      //選單項目開頭的Y座標
    private final int lineHeight = 24;       //行距
    /**
     * Only one step of history is kept: returnToPrevious leaves -1 here, so a second back does
     * nothing until another openScreen.
     */
    private int previousScreen;          //前一畫面ID
    private int previousSelected; //前一畫面被選取的項目
    /**
     * Drawn Y of each item; all start at textY and render slides them down to their rows.
     */
    private int[] itemYs;

    private final Image titleImage, selectImage;
    private final int titleX;
    private int titleY, titleSpeed;

    private boolean introActive = true;

    /**
     * Set to 100 once the title settles, then counted down; the intro ends when it reaches 10.
     */
    private int introCounter;

    private final int sparkX[], sparkY[], sparkSpeed[];

    private int logoX;

    public MenuScreen() {
        textDrawer = GameAssets.font; //預設文字物件

        // One spark per 4000 square pixels, at most 9: 128x160 gives 5 and 176x208 gives 9.
        sparkX = new int[Math.min(GameCanvas.width * GameCanvas.height / 4000, 9)];
        sparkY = new int[sparkX.length];
        sparkSpeed = new int[sparkX.length];

        for (int i = 0; i < sparkX.length; i++) {
            sparkX[i] = Images.randomInt(GameCanvas.width);
            sparkY[i] = Images.randomInt(GameCanvas.height);
            // Speeds run from 10 to 39; render lifts a spark speed/8 pixels each frame.
            sparkSpeed[i] = 10 + Images.randomInt(30);
        }

        byte[] data = GameAssets.loadBytes("EggCfg");
        // Only a 5-byte record is used, with byte 1 for vibration and byte 3 for language.
        // Anything else falls back to vibration on and language 1, the Vietnamese strings.
        if (data != null && data.length == 5) {
            CMidlet.vibrationOn = data[1] != 0;
            Strings.language = data[3];
        } else {
            CMidlet.vibrationOn = true;
            Strings.language = 1;
        }

        // Strings must be loaded before openScreen, which sizes its layout from menuTexts.
        Strings.loadStrings();
        openScreen(0, 0); //0為主選單

        titleImage = GameAssets.loadImage("crazy");
        selectImage = GameAssets.loadImage("select");

        titleX = (GameCanvas.width - titleImage.getWidth()) >> 1;

        // The title starts 150 px above centre and falls in during the intro.
        titleY = ((GameCanvas.height - titleImage.getHeight()) >> 1) - 150;

        // The logo starts just past the right edge and eases in later.
        logoX = GameCanvas.width;

        Images.background = Image.createImage(GameCanvas.width, GameCanvas.height);

        Image tile = GameAssets.loadImage("bg");

        int x,y;

        // The background is built once from the tile drawn every 32 px, so render only copies one
        // image.
        for (y = 0; y < GameCanvas.height; y+=32) {
            for (x = 0; x < GameCanvas.width; x+=32) {
                Images.background.getGraphics().drawImage(tile, x,y,0);
            }
        }

        // Frame size follows screen width: 22x25 at 240 px and up, 15x17 from 176 px, and 10x11
        // below that.
        if(GameCanvas.width >= 240) {
            Images.eggSprites = new SpriteSheet(GameAssets.loadImage("eggs"),22,25);
        }
        else if(GameCanvas.width >= 176) {
            Images.eggSprites = new SpriteSheet(GameAssets.loadImage("eggs2"),15,17);
        }
        else {
            Images.eggSprites = new SpriteSheet(GameAssets.loadImage("eggs3"),10,11);
        }
    }

    private void returnToPrevious() { //返回上頁
        if (previousScreen != -1) {              //先清除目前頁面ID，再進行openScreen。
            // Clearing screenId makes openScreen record -1 as the page to return to.
            screenId = -1;
            openScreen(previousScreen, previousSelected); //進行openScreen以設置選項
        }
    }

    public final void openScreen(int screenId, int selectedIndex) {
        // Records the page being left before switching, which is what returnToPrevious reads.
        this.previousScreen = this.screenId;
        this.previousSelected = this.selectedIndex;
        this.screenId = screenId;
        this.selectedIndex = selectedIndex;

        //以下進行選單文字以及選項高亮度條的計算
        textX = GameCanvas.width >> 1;
        // Centres the list: 7 items at 24 px on a 320 px screen give (320 - 168) / 2 = 76.
        textY = ((GameCanvas.height - lineHeight * Strings.menuTexts[this.screenId].length) >> 1);
        itemYs = new int[Strings.menuTexts[this.screenId].length];
        for (int i = 0; i < Strings.menuTexts[this.screenId].length; i++) {
            itemYs[i] = textY;
        }

        if (this.screenId == Strings.CREDITS_MENU || this.screenId == Strings.SCORE_MENU) {
            //資料格式: 93~95為分數, 96為模式索引
            for(int i=0;i<GameAssets.lineCount;i++) {
                byte[] data = GameAssets.loadBytes("line" + i);
                if (data != null && data.length == 97) {
                    // Rows come from records line0, line1 and so on. Score bytes 0x00 0x01 0x2C
                    // read as 300, and byte 96 picks the mode name from the play menu. A missing
                    // or wrong-sized record shows three dots.
                    Strings.menuTexts[this.screenId][i] = Strings.menuTexts[Strings.PLAY_MENU][data[96]] + ": " + (((data[93]&0xFF)<<16) | ((data[94]&0xFF)<<8) | (data[95]&0xFF));
                } else {
                    Strings.menuTexts[this.screenId][i] = "...";
                }
            }
        }
    }

    public final void render(Graphics g) {
        g.drawImage(Images.background, 0, 0, 0);

        g.setColor(0x00AB57DF);
        for(int i=0;i<sparkX.length;i++) {
            Images.eggSprites.drawFrame(i,sparkX[i],sparkY[i],0,g);
            sparkY[i] -= sparkSpeed[i] >> 3;
            // A spark that has moved wholly above the top reappears lower down, shifted by the
            // screen height plus its speed.
            if(sparkY[i] + sparkSpeed[i] < 0) {
                sparkY[i] += GameCanvas.height + sparkSpeed[i];
            }
        }

        // During the intro the title falls with its speed growing 3 px a frame, and it bounces off
        // its rest line at four fifths of its speed; for example, 30 becomes -24. Integer division
        // lets the speed reach 0, which starts the countdown. Each counted frame, the logo then
        // closes a quarter of its gap to centre plus 15. The early return keeps the menu hidden.
        if (introActive) {
            if(introCounter > 0) {
                // The cracked egg replaces the whole one once the countdown has started.
                g.drawImage(GameAssets.eggCracked, GameCanvas.width / 2 - 60, GameCanvas.height / 2 - 60, 0);
            }
            else {
                g.drawImage(GameAssets.eggWhole, GameCanvas.width / 2 - 60, GameCanvas.height / 2 - 60, 0);
            }
            g.drawImage(titleImage, titleX, titleY, 0);

            g.drawImage(GameAssets.logoImage, logoX, GameCanvas.height / 2 - 20, 0);

            titleSpeed += 3;
            titleY += titleSpeed;
            if (titleY >= (GameCanvas.height - 30) >> 1) {
                titleY = (GameCanvas.height - 30) >> 1;
                titleSpeed = (-titleSpeed << 2) / 5;

                if (titleSpeed == 0 && introCounter == 0) {
                    introCounter = 100;
                }

                if(introCounter > 0) {
                    introCounter--;
                    logoX += (GameCanvas.width / 2 + 15 - logoX) >> 2;
                }

                if(introCounter == 10) {
                    introActive = false;
                }
            }

            return;
        }

        g.setColor(GameAssets.highlightColor);
        // A tap on no item leaves -1 and no highlight.
        if (this.selectedIndex > -1) {
            g.drawImage(selectImage, GameCanvas.width >> 1, itemYs[this.selectedIndex], Graphics.TOP|Graphics.HCENTER);
        }
        // The settings page appends each current value to its label.
        if(screenId != Strings.SETTINGS_MENU) {
            for (int i = 0; i < Strings.menuTexts[this.screenId].length; i++) {
                textDrawer.draw(Strings.menuTexts[this.screenId][i], textX, itemYs[i], 2, g);
            }
        }
        else {
            textDrawer.draw(Strings.menuTexts[this.screenId][0] + (CMidlet.soundDisabled ? "OFF" : "ON"), textX, itemYs[0], 2, g);
            textDrawer.draw(Strings.menuTexts[this.screenId][1] + (CMidlet.vibrationOn ? Strings.onText : Strings.offText), textX, itemYs[1], 2, g);
            textDrawer.draw(Strings.menuTexts[this.screenId][2] + Strings.languageNames[Strings.language], textX, itemYs[2], 2, g);
            textDrawer.draw(Strings.menuTexts[this.screenId][3], textX, itemYs[3], 2, g);
        }


        //選項逐步移向各自的目標位置
        int targetY = textY;
        for (int i = 0; i < Strings.menuTexts[this.screenId].length; i++) {
            int dy = targetY - itemYs[i];
            // Each item closes a quarter of its gap while 4 px or more away, then moves 1 px; for
            // example, a 72 px gap gives a step of 18.
            if (dy >= 4) dy >>= 2;
            else if (dy > 0) dy = 1;
            itemYs[i] += dy;
            targetY += lineHeight;
        }
    }

    public final void update() { //畫面更新
        // No input is taken until the intro ends.
        if (introActive) return;

        if(keys[0] && selectedIndex > 0) { //上
            selectedIndex--;
            // Steps over the empty spacer, such as entry 2 of the play menu.
            if(Strings.menuTexts[this.screenId][this.selectedIndex] == "")
            {
                selectedIndex--;
            }
        }
        if(keys[1] && selectedIndex < Strings.menuTexts[screenId].length - 1) { //下
            selectedIndex++;
            if(Strings.menuTexts[this.screenId][this.selectedIndex] == "")
            {
                selectedIndex++;
            }
        }
        if(keys[4]) { //確定
            activateSelected();
        }
        // Keys are cleared each update so a press acts once; soft keys are dropped here too.
        clearKeys();

        if(pointerState == 1) {
            selectedIndex = -1;
            if(pointerY > textY) {
                // Rows are measured from textY, the final layout: with textY 76, a touch at 130
                // picks (130 - 76) / 24 = 2. Rows past the end, or blank rows, give -1.
                selectedIndex = (pointerY-textY) / lineHeight;
                if(selectedIndex >= Strings.menuTexts[screenId].length) {
                    selectedIndex = -1;
                }
                else if(Strings.menuTexts[screenId][selectedIndex] == "") {
                    selectedIndex = -1;
                }
            }

            // State 2 keeps the same touch from being mapped again.
            pointerState = 2;
        }
        if(pointerState == 3) {
            if(selectedIndex != -1) {
                // Release activates whatever the last press or drag selected.
                activateSelected();
            }
            pointerState = 0;
        }
    }

    private void activateSelected() {
        if(screenId == 0) {
            switch(selectedIndex) {
                case 0: {
                    openScreen(Strings.PLAY_MENU, 0);
                    break;
                } //New Game
                case 1: {
                    // Continue waits for the play screen to load; with no save, it opens the mode
                    // choice instead of resuming.
                    if(GameCanvas.playScreen.isLoaded()) {
                        if(!Images.saveExists) {
                            openScreen(Strings.PLAY_MENU, 0);
                        }
                        else {
                            GameCanvas.playScreen.show();
                            GameCanvas.playScreen.continueSaved();
                        }
                    }
                    break;
                } //Continue
                case 2: {
                    GameCanvas.scoreScreen.show();
                    break;
                } //High Score
                case 3: {
                    openScreen(Strings.SETTINGS_MENU, 0);
                    break;
                } //Settings
                case 4: {
                    GameCanvas.helpScreen.show();
                    break;
                } //Help
                case 5: {
                    try {
                        CMidlet.instance.platformRequest("http://wap.games.example");
                    } catch (ConnectionNotFoundException ex) {
                    }
                    break;
                } //More Games
                case 6: {
                    GameCanvas.dialogScreen.setText(Strings.exitPrompt);
                    break;
                } //Exit
            }
        }
        else if(screenId == Strings.PLAY_MENU) {
            switch(selectedIndex) {
                case 0: {
                    // Mode 0 is the first play-menu entry and mode 1 the second; index 2 is a
                    // spacer and index 3 goes back.
                    GameCanvas.playScreen.show(); GameCanvas.playScreen.newGame(0);
                    break;
                } //Straight
                case 1: {
                    GameCanvas.playScreen.show(); GameCanvas.playScreen.newGame(1);
                    break;
                } //Slanting
                case 3: returnToPrevious();
                    break;
            }
        }
        else if(screenId == Strings.SETTINGS_MENU) {
            switch(selectedIndex) {
                case 0: {
                    // The sound flag is flipped between stopPlayer and resumePlayer.
                    CMidlet.stopPlayer();
                    CMidlet.soundDisabled = !CMidlet.soundDisabled;
                    CMidlet.resumePlayer();
                } break;
                case 1: {
                    CMidlet.vibrationOn = !CMidlet.vibrationOn;
                    break;
                }
                case 2: {
                    // Flips between languages 0 and 1. Screens copied their soft-key labels when
                    // built, so each label is reassigned from the reloaded strings.
                    Strings.language = 1 - Strings.language;
                    Strings.loadStrings();

                    GameCanvas.playScreen.leftLabel = Strings.menuText;
                    GameCanvas.playScreen.rightLabel = Strings.undoText;

                    GameCanvas.dialogScreen.leftLabel = Strings.yesText;
                    GameCanvas.dialogScreen.rightLabel = Strings.noText;

                    GameCanvas.helpScreen.leftLabel = Strings.nextText;
                    GameCanvas.helpScreen.rightLabel = Strings.backText;

                    GameCanvas.scoreScreen.leftLabel = Strings.nextText;
                    GameCanvas.scoreScreen.rightLabel = Strings.backText;
                    break;
                }
                case 3: {
                    // Rebuilds the 5-byte record the constructor reads, with only bytes 1 and 3
                    // set.
                    byte[] data = new byte[5];
                    if (data.length == 5) {
                        data[1] = (byte)(CMidlet.vibrationOn?1:0);
                        data[3] = (byte) Strings.language;
                    }
                    GameAssets.saveBytes(data, "EggCfg");
                    returnToPrevious();
                    break;
                } //Return
            }
        }
        else if(screenId == Strings.PAUSE_MENU) {
            switch(selectedIndex) {
                case 0: {
                    GameCanvas.playScreen.show();
                    break;
                } //Resume
                case 1: {
                    // Leaving the game from pause calls keepSaved before the main menu opens.
                    GameCanvas.playScreen.keepSaved();
                    openScreen(0, 0);
                    break;
                }
            }
        }
    }

    public final void show() {
        // Starts music track 0 whenever the menu becomes current.
        CMidlet.playTrack(0);
        super.show();
    }
}
