/*
 * Moves a game object in fixed-point steps and reflects it off the left and right edges, and
 * overlaps tests two boxes. The size and bound are static and shared by every instance, and
 * cleanup restores them.
 */
package app.game;

//物件類別
public final class Ball {
    //移動物件
    public int x;     //物件位置X
    public int y;     //物件位置Y
    public int dx;    //X軸移動量,以1/1024像素為單位
    public int dy;    //Y軸移動量,以1/1024像素為單位
    public int speed; //速度
    private static int WIDTH = 22;
    private static int HEIGHT = 25;
    private int fracX;
    private int fracY;

    public static int bound;

    public final void reset() { //物件重置
        fracX = fracY = 0;
    }

    public final void move() { //物件移動
        // bouncing off walls
        fracX += dx;
        // The fraction carries sub-pixel motion: dx 1536 gives fracX 1536, so x moves 1 and 512 is
        // kept for the next step.
        x += fracX >> 10;
        fracX &= 0x3FF;

        fracY += dy;
        y += fracY >> 10;
        fracY &= 0x3FF;
        if(x < 0) {
            x = -x;
            fracX = -fracX;
            dx = -dx;
        }

        // Mirrors a step past the edge back inside: with bound 200, x 205 becomes 195.
        if(x > bound) {
            x = bound * 2 - x;
            fracX = -fracX;
            dx = -dx;
        }
    }

    public final boolean overlaps(Ball other) { //判斷物件是否碰撞
        return (x + WIDTH > other.x && x < other.x + WIDTH)
                && (y + HEIGHT > other.y && y < other.y + HEIGHT);
    } //傳回是否碰撞

    public static void cleanup() {
        WIDTH = 22;
        HEIGHT = 25;
        bound = 0;
    }
}
