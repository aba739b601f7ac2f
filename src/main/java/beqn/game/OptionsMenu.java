/*
 * The pause menu. init sets the sound and 3D labels from the current settings and loads the arrow
 * and title images. handleInput runs per frame: it turns a pointer tap or key state into a
 * selection move or an action on one of five fixed items, which selected indexes in that order.
 * render draws the menu and places the arrow at the selected row. cleanup rebuilds the label
 * array, because init and the toggles overwrite items 2 and 3.
 */
package beqn.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.ResourceLoader;

public final class OptionsMenu {

    private static String[] menuItems;

    private static int menuTop;

    private static int selected;

    private static Image arrowImage;

    private static Image titleImage;

    static int arrowOffset;

    static int step;

    static {
        menuItems = new String[]{"tiếp tục", "chỉ dẫn", "âm", "3D", "nghỉ chơi"};
        step = 1;
    }

    public static void init() {
        // Rows are 15 pixels apart. For example, centerY 104 with five items gives 104 - 75 / 2 +
        // 10 = 104 - 37 + 10 = 77.
        menuTop = GameCanvas.centerY - menuItems.length * 15 / 2 + 10;
        if (GameCanvas.soundEnabled) {
            menuItems[2] = "âm: bật";
        } else {
            menuItems[2] = "âm: tắt";
        }

        if (GameWorld.mode3D) {
            menuItems[3] = "3D: bật";
        } else {
            menuItems[3] = "3D: tắt";
        }

        try {
            arrowImage = ResourceLoader.loadImage("/u/arr1.png", -27, 0);
            titleImage = ResourceLoader.loadImage("/u/h9.png", -27, 0);
        } catch (Exception ex) {
        }
    }

    public static void handleInput() {
        if (GameCanvas.pointerTapped) {
            GameCanvas.clearHeld();
            GameCanvas.pointerTapped = false;
            // A tap only counts inside a 60-pixel band around centerX. Row i is hit when pointerY
            // is strictly between menuTop + 15i and menuTop + 15i + 14.
            if (GameCanvas.pointerX > GameCanvas.centerX - 30 && GameCanvas.pointerX < GameCanvas.centerX + 30) {
                for (int index = 0; index < menuItems.length; ++index) {
                    if (GameCanvas.pointerY > menuTop + index * 15 && GameCanvas.pointerY < menuTop + index * 15 + 14) {
                        if (index == selected) {
                            // Tapping the row that is already selected sets pressedKeys[5], so the
                            // activation branch below runs in this same call. Tapping any other
                            // row only moves the selection.
                            GameCanvas.pressedKeys[5] = true;
                        } else {
                            selected = index;
                        }
                    }
                }
            }
        }

        // Indexes 6 and 2 move up, and are tested before 8 and 4, which move down. Indexes 5, 12
        // and 13 activate the item only when none of those four is set.
        if (!GameCanvas.pressedKeys[6] && !GameCanvas.pressedKeys[2]) {
            if (!GameCanvas.pressedKeys[8] && !GameCanvas.pressedKeys[4]) {
                if (GameCanvas.pressedKeys[5] || GameCanvas.pressedKeys[12] || GameCanvas.pressedKeys[13]) {
                    if (selected == 0) {
                        Midlet.sound = 5;
                        arrowImage = null;
                        GameCanvas.clearHeld();
                        GameCanvas.screenState = 1;
                        GameWorld.hudDirty = true;
                    } else if (selected == 1) {
                        Midlet.sound = 5;
                        arrowImage = null;
                        HelpScreen.showPage(HelpScreen.hintPage);
                        HelpScreen.mode = 1;
                        HelpScreen.isHidden = false;
                        GameCanvas.screenState = 7;
                        GameWorld.hudDirty = true;
                    } else if (selected == 2) {
                        // The assignment flips soundEnabled and tests the new value. Only
                        // switching sound on sets Midlet.sound to 2. The setting is saved as a
                        // single byte, 1 or 0.
                        if (GameCanvas.soundEnabled = !GameCanvas.soundEnabled) {
                            menuItems[2] = "âm: bật";
                            Midlet.sound = 2;
                        } else {
                            menuItems[2] = "âm: tắt";
                        }
                        Midlet.save("Sound", new byte[] {(byte) (GameCanvas.soundEnabled ? 1 : 0)});
                    } else if (selected == 3) {
                        Midlet.sound = 5;
                        if (GameWorld.mode3D = !GameWorld.mode3D) {
                            menuItems[3] = "3D: bật";
                        } else {
                            menuItems[3] = "3D: tắt";
                        }

                        Midlet.save3D(GameWorld.mode3D);
                    } else if (selected == 4) {
                        Midlet.sound = 5;
                        arrowImage = null;
                        GameWorld.unloadLevel();
                        LoadStatus.progressTarget = 0;
                        LoadStatus.progress = 0;
                        LoadStatus.text = "Vui lòng đợi";
                        GameCanvas.screenState = 4;
                        ResourceManager.startLoading();
                    }
                }
            } else {
                Midlet.sound = 0;
                if (selected != menuItems.length - 1) {
                    // Down wraps from the last item to 0; the up branch below wraps from 0 to the
                    // last item.
                    ++selected;
                } else {
                    selected = 0;
                }
            }
        } else {
            Midlet.sound = 0;
            if (selected != 0) {
                --selected;
            } else {
                selected = menuItems.length - 1;
            }
        }

        GameCanvas.clearJustPressed();
    }

    public static void render(Graphics graphics) {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, GameCanvas.screenWidth + 1, GameCanvas.screenHeight + 1);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth + 1, GameCanvas.screenHeight + 1);
        // The title is centred halfway between the top of the screen and the first row.
        graphics.drawImage(titleImage, GameCanvas.centerX, menuTop >> 1, Graphics.VCENTER | Graphics.HCENTER);

        for (int index = 0; index < menuItems.length; ++index) {
            Midlet.drawText(graphics, menuItems[index], GameCanvas.centerX - 30, menuTop + index * 15, 0);
        }

        // The arrow's right edge sits 35 pixels left of centerX and moves further left as
        // arrowOffset grows. The +2 lowers it into its row.
        graphics.drawImage(arrowImage, GameCanvas.centerX - 35 - arrowOffset, menuTop + selected * 15 + 2, Graphics.TOP | Graphics.RIGHT);
    }

    public static void cleanup() {
        menuItems = new String[]{"tiếp tục", "chỉ dẫn", "âm", "3D", "nghỉ chơi"};
        menuTop = selected = arrowOffset = 0;
        step = 1;
        arrowImage = titleImage = null;
    }
}
