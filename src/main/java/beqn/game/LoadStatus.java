package beqn.game;

public final class LoadStatus {

    public static String text = "Vui lòng chờ...";

    /**
     * Worked out from GameCanvas.centerY when the splash hands over; a later change of screen size
     * does not update it.
     */
    static int barOffset = GameCanvas.centerY - 20;

    /**
     * progress is moved toward progressTarget elsewhere; loader threads only raise the target.
     */
    public static int progress = 0;

    public static int progressTarget = 0;

    public static void cleanup() {
        text = "Vui lòng chờ...";
        barOffset = GameCanvas.centerY - 20;
        progress = progressTarget = 0;
    }
}
