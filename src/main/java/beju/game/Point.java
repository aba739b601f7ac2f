package beju.game;

/**
 * Convenience class for holding X and Y position
 */
public final class Point {

    /**
     * x coordinate
     */
    public int x;

    /**
     * y coordinate
     */
    public int y;

    /**
     * Constructs new point and sets its coordinates
     */
    public Point(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
}
