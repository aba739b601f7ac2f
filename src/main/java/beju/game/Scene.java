package beju.game;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for all screens in the game
 */
public abstract class Scene {

    /**
     * left softbutton label
     */
    public String leftLabel;

    /**
     * right softbutton label
     */
    public String rightLabel;

    /**
     * pointer state constants
     */
    final static int POINTER_IDLE = 0,
            POINTER_PRESSED = 1,
            POINTER_DRAGGED = 2,
            POINTER_RELEASED = 3;

    /**
     * last pointer Y coordinate
     */
    static int pointerY;

    /**
     * pointer state
     */
    static int pointerState;

    /**
     * Default constructor
     */
    public Scene() {
    }

    /**
     * main paint method, all drawing should be done here
     *
     * @param g Graphics object to paint on
     */
    public abstract void paint(Graphics g);

    /**
     * updates game state and handles user input
     */
    public void update() {
    }

    /**
     * sets current scene as itself
     */
    public void show() {
        // The game loop updates and paints only GameCanvas.current, so showing a scene is just
        // this assignment.
        GameCanvas.current = this;
    }

    public static void cleanup() {
        pointerY = 0;
        pointerState = POINTER_IDLE;
    }
}
