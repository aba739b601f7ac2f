package beju.game;

import app.BaseMidlet;
import app.DisplayUtil;
import app.ResourceLoader;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * MIDlet chính điều phối game: khởi tạo canvas, quản lý nhạc nền và vòng đời MIDlet.
 */
public class CMidlet extends BaseMidlet {

    private static CMidlet  instance;   // singleton MIDlet
    private static GameCanvas canvas;   // canvas chính của game
    private static DisplayUtil display; // DisplayUtil quản lý hiển thị
    static boolean           vibration;

    /** Player dùng để phát nhạc MIDI. */
    private static Player player;

    /** ID track đang phát (-1 = chưa phát). */
    private static int currentTrack = -1;

    /** true = tắt nhạc. Gán qua UI để bật/tắt âm thanh. */
    public static boolean soundMuted;

    public CMidlet() {
        // Passes the fixed arguments 54 and 0 to the base MIDlet; resource loading elsewhere in
        // this class uses the same pair.
        super(54, 0);
        // Set before anything else so quit() and other static callers can reach this MIDlet as
        // soon as the constructor runs.
        instance = this;
        canvas   = new GameCanvas();
        display  = DisplayUtil.getInstance(this);
        display.setCurrent(canvas);
        canvas.start();
    }

    // ---- Vòng đời MIDlet ----

    @Override
    protected void startApp() {
        GameCanvas.resumeUpdates();
    }

    @Override
    protected void pauseApp() {
        GameCanvas.pauseUpdates();
        notifyPaused();
    }

    @Override
    protected void destroyApp(boolean isUnconditional) {
        GameCanvas.stopRunning();
        notifyDestroyed();
    }

    /** Dừng game và thoát MIDlet. */
    public static void quit() {
        // Routes through destroyApp so the canvas loop stops before notifyDestroyed is called.
        instance.destroyApp(false);
    }

    // ---- Quản lý nhạc nền MIDI ----

    /** Bắt đầu phát nhạc nền hiện tại. Không làm gì nếu tắt nhạc. */
    public static void playMusic() {
        if (!soundMuted) {
            try {
                // player is null until playTrack has succeeded once, so a call before that throws
                // and is caught here.
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Dừng nhạc nền hiện tại. */
    public static void stopMusic() {
        if (!soundMuted) {
            try {
                player.stop();
            } catch (Exception e) {
                // bỏ qua lỗi khi dừng
            }
        }
    }

    /**
     * Dừng nhạc hiện tại và phát nhạc nền mới.
     *
     * @param trackID ID của file nhạc (/TrackID.mid)
     */
    public static void playTrack(int trackID) {
        // Không làm gì nếu đã phát đúng track này
        if (trackID == currentTrack) {
            // Calling again for the track already playing keeps the current player and its
            // playback position.
            return;
        }

        try {
            // Giải phóng player cũ
            if (player != null) {
                // The old player's resources are released before the next MIDI file is opened, so
                // only one player is held at any time.
                player.stop();
                player.deallocate();
                player.close();
                player = null;
                System.gc();
            }

            // Tạo player mới từ file MIDI
            player = Manager.createPlayer(
                ResourceLoader.openResource("".getClass(), "/" + trackID + ".mid", 54, 0),
                "audio/midi"
            );
            player.realize();

            // Đặt âm lượng tối đa
            VolumeControl vol = (VolumeControl) player.getControl("VolumeControl");
            // Volume can be set only after realize(); before that the control may not be
            // available.
            vol.setLevel(100);

            player.prefetch();
            // Loop count 1000 lets the track repeat for a long session without restarting it
            // manually.
            player.setLoopCount(1000); // lặp nhiều lần
            currentTrack = trackID;

        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
            // Any audio failure mutes sound for the rest of the run, so playMusic and stopMusic
            // become no-ops.
            soundMuted = true; // không hỗ trợ âm thanh thì tắt luôn
        }
    }

    /** Stops and closes the player and puts every static back to its first value. */
    public static void cleanup() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                // bỏ qua lỗi khi dừng
            }
            player.close();
            player = null;
        }
        currentTrack = -1;
        soundMuted = vibration = false;
        instance = null;
        canvas = null;
        display = null;
    }
}
