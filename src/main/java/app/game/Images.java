/*
 * Runs one round of the shooter as a screen driven by ticks: update reads keys and pointer, moves
 * the gun, spawns, moves and resolves eggs and ends the round, while render draws the result.
 * Eight slots pair a Ball in eggs with a kind in kinds, and the kind decides how the slot moves
 * on, what a hit does and which frame is drawn. background and eggSprites are statics that must be
 * set before the constructor runs, since it reads the frame width. fire takes a snapshot of the
 * slots and score so the undo key can step back one shot.
 */
package app.game;

import app.DisplayUtil;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The play screen: a gun at the bottom shoots eggs that drift down. A special egg that is hit
 * turns into a falling tool; catching it with the gun gives a reward. An egg reaching the gun
 * ends the game.
 */
public final class Images extends Screen {
    static Image background;
    static SpriteSheet eggSprites;
    /**
     * True while a game left through the pause page is kept for LOAD GAME.
     */
    static boolean saveExists;
    private static Random random = new Random();

    /**
     * Slot kinds are the sprite frames they draw: egg 0, special egg 1, tool 2; -1 is a free slot.
     */
    private static final int FREE = -1, EGG = 0, SPECIAL = 1, TOOL = 2;
    private static final int SHOT_FRAME = 3, GUN_FRAME = 4;
    private static final int SLOTS = 8;

    private final Ball gun = new Ball();
    private final Ball shot = new Ball();
    private final Ball[] eggs = new Ball[SLOTS];
    private final int[] kinds = new int[SLOTS];
    private boolean shotFlying;
    private int mode;
    private int score;
    private int spawnTimer;
    /** The side the gun last moved to: -1 left, 1 right. Slanting shots leave toward it. */
    private int aim = 1;

    // One level of undo: the eggs and the score before the last shot.
    private boolean undoHeld;
    private final int[] undoX = new int[SLOTS], undoY = new int[SLOTS];
    private final int[] undoDx = new int[SLOTS], undoDy = new int[SLOTS];
    private final int[] undoKinds = new int[SLOTS];
    private int undoScore;

    Images() {
        leftLabel = Strings.menuText;
        rightLabel = Strings.undoText;
        // The largest x at which a sprite frame still fits inside the screen width; moveGun clamps
        // to it and spawns pick x in 0..bound.
        Ball.bound = GameCanvas.width - eggSprites.frameWidth;
        for (int i = 0; i < SLOTS; i++) {
            eggs[i] = new Ball();
            kinds[i] = FREE;
        }
    }

    /**
     * Gives 0..n-1 by flipping the sign of nextInt() % n; for example -13 % 8 is -5, which is
     * returned as 5. n must be positive, or the % throws.
     */
    static int randomInt(int n) {
        int v = random.nextInt() % n;
        if (v < 0) v = -v;
        return v;
    }

    /**
     * Starts a new game: 0 shoots straight up, 1 at a slant.
     */
    void newGame(int mode) {
        this.mode = mode;
        score = 0;
        for (int i = 0; i < SLOTS; i++) kinds[i] = FREE;
        shotFlying = false;
        gun.x = Ball.bound / 2;
        gun.y = GameCanvas.height - 16 - eggSprites.frameHeight;
        aim = 1;
        spawnTimer = 0;
        undoHeld = false;
        saveExists = false;
    }

    boolean isLoaded() {
        return true;
    }

    /** Carries on the kept game. */
    void continueSaved() {
        saveExists = false;
    }

    /** Keeps the game for LOAD GAME. */
    void keepSaved() {
        saveExists = true;
    }

    private void moveGun(int x) {
        if (x < 0) x = 0;
        if (x > Ball.bound) x = Ball.bound;
        // An unchanged x keeps the previous aim, so a slanted shot fired after standing still goes
        // toward the side last moved to.
        if (x < gun.x) aim = -1;
        if (x > gun.x) aim = 1;
        gun.x = x;
    }

    private void fire() {
        // A fire while the shot is still in the air is ignored and leaves the undo snapshot as it
        // was.
        if (shotFlying) return;
        for (int i = 0; i < SLOTS; i++) {
            undoX[i] = eggs[i].x;
            undoY[i] = eggs[i].y;
            undoDx[i] = eggs[i].dx;
            undoDy[i] = eggs[i].dy;
            undoKinds[i] = kinds[i];
        }
        undoScore = score;
        undoHeld = true;
        shot.reset();
        shot.x = gun.x;
        shot.y = gun.y;
        // The shot rises 24 times faster than an egg falls (256); in mode 1 its sideways speed is
        // the same, giving a 45-degree path toward aim.
        shot.dy = -6144;
        shot.dx = mode == 0 ? 0 : aim * 6144;
        shotFlying = true;
    }

    public final void update() {
        int fh = eggSprites.frameHeight;
        if (keys[6]) {
            keys[6] = false;
            GameCanvas.menuScreen.openScreen(Strings.PAUSE_MENU, 0);
            GameCanvas.menuScreen.show();
            return;
        }
        if (keys[7]) {
            keys[7] = false;
            // Undo restores only eggs, kinds and score; the gun, aim and spawn timer stay, and
            // undoHeld is cleared so a second press does nothing.
            if (undoHeld) {
                for (int i = 0; i < SLOTS; i++) {
                    eggs[i].reset();
                    eggs[i].x = undoX[i];
                    eggs[i].y = undoY[i];
                    eggs[i].dx = undoDx[i];
                    eggs[i].dy = undoDy[i];
                    kinds[i] = undoKinds[i];
                }
                score = undoScore;
                shotFlying = false;
                undoHeld = false;
            }
        }

        gun.y = GameCanvas.height - 16 - fh;
        if (keys[2]) moveGun(gun.x - 4);
        if (keys[3]) moveGun(gun.x + 4);
        // Pointer state 1 moves the gun once and is turned into 2, which this screen ignores;
        // state 3 moves, fires and clears to 0.
        if (pointerState == 1) {
            moveGun(pointerX - eggSprites.frameWidth / 2);
            pointerState = 2;
        }
        if (pointerState == 3) {
            moveGun(pointerX - eggSprites.frameWidth / 2);
            fire();
            pointerState = 0;
        }
        if (keys[4]) {
            keys[4] = false;
            fire();
        }

        // Every 40th tick the first free slot gets a new egg at the top, drifting sideways at 512
        // either way and falling at 256, one in eight of them special; with all eight slots busy
        // none is added and the wait starts over.
        if (++spawnTimer >= 40) {
            spawnTimer = 0;
            for (int i = 0; i < SLOTS; i++) {
                if (kinds[i] == FREE) {
                    eggs[i].reset();
                    eggs[i].x = randomInt(Ball.bound + 1);
                    eggs[i].y = 0;
                    eggs[i].dx = randomInt(2) == 0 ? -512 : 512;
                    eggs[i].dy = 256;
                    kinds[i] = randomInt(8) == 0 ? SPECIAL : EGG;
                    break;
                }
            }
        }

        if (shotFlying) {
            shot.move();
            if (shot.y + fh < 0) shotFlying = false;
        }
        for (int i = 0; i < SLOTS; i++) {
            if (kinds[i] != FREE) eggs[i].move();
        }

        for (int i = 0; i < SLOTS; i++) {
            if (kinds[i] == TOOL) {
                // Tools are only caught or lost, never shot; a catch is worth 100.
                if (eggs[i].overlaps(gun)) {
                    kinds[i] = FREE;
                    score += 100;
                } else if (eggs[i].y >= GameCanvas.height) {
                    kinds[i] = FREE;
                }
            } else if (kinds[i] != FREE && shotFlying && shot.overlaps(eggs[i])) {
                // Clearing shotFlying here lets a shot break only one egg, because later slots in
                // this loop fail the shotFlying test.
                shotFlying = false;
                score += 10;
                if (CMidlet.vibrationOn) {
                    DisplayUtil.getDisplay(CMidlet.instance).vibrate(200);
                }
                if (kinds[i] == EGG) {
                    kinds[i] = FREE;
                } else {
                    // The special egg's slot becomes a tool falling straight down at 2048, eight
                    // times an egg's fall speed.
                    kinds[i] = TOOL;
                    eggs[i].reset();
                    eggs[i].dx = 0;
                    eggs[i].dy = 2048;
                }
            }
        }

        for (int i = 0; i < SLOTS; i++) {
            // Only eggs and special eggs end the round, when a frame's bottom reaches the gun's
            // top; falling tools may pass the gun row.
            if ((kinds[i] == EGG || kinds[i] == SPECIAL) && eggs[i].y + fh >= gun.y) {
                saveExists = false;
                GameCanvas.scoreScreen.addScore(score);
                GameCanvas.menuScreen.openScreen(0, 0);
                GameCanvas.scoreScreen.show();
                return;
            }
        }
    }

    public final void render(Graphics g) {
        g.drawImage(background, 0, 0, 0);
        for (int i = 0; i < SLOTS; i++) {
            if (kinds[i] != FREE) eggSprites.drawFrame(kinds[i], eggs[i].x, eggs[i].y, 0, g);
        }
        if (shotFlying) eggSprites.drawFrame(SHOT_FRAME, shot.x, shot.y, 0, g);
        eggSprites.drawFrame(GUN_FRAME, gun.x, gun.y, 0, g);
        g.setColor(GameAssets.textColor);
        GameAssets.smallFont.draw(score + "", GameCanvas.width - 4, 2, 1, g);
    }

    public static void cleanup() {
        background = null;
        eggSprites = null;
        saveExists = false;
        random = new Random();
    }
}
