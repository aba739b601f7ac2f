/*
 * Shows one help or credits page. showPage must run first: it loads the two arrow images and the
 * page picture, wraps helpLines[page] and works out the text position. render then draws the page
 * from those fields and dereferences all of them. close drops the images and wrapped text, while
 * cleanup also resets every counter and flag to its static starting value.
 */
package beqn.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.ResourceLoader;

/**
 * One page of help or credits: a picture, left and right arrows, and the wrapped text of
 * helpLines[page].
 */
public final class HelpScreen {

    /**
     * Page that OptionsMenu opens when help is chosen from the pause menu; GameLoader resets it to
     * 0 for every level.
     */
    public static int hintPage;
    /**
     * Picks the arrows in render: page 0 gets no left arrow, and pages 9 and 11 get no right
     * arrow.
     */
    public static int page;
    private static int lineIndex;
    private static int textY;
    private static Image[] arrowImages;
    private static Image pageImage;
    /**
     * Pulls both arrows toward the centre by this many pixels. The left arrow is right-anchored at
     * arrowOffset + 20, and the right arrow is left-anchored at screenWidth - 20 - arrowOffset.
     */
    static int arrowOffset;
    static int arrowStep;
    public static int mode;
    public static boolean isHidden;
    public static final String[] helpLines;
    public static final String[] introTexts;
    private static String[] wrappedLines;


    static {
        arrowStep = 1;
        mode = 3;
        helpLines = new String[]{"Dùng các phím mũi tên hoặc các phím 2,4,6,8 để di chuyển nhân vật.", "Khi đang đứng phía sau lưng tên lính gác, bấm 5 để tấn công.", "Bấm phím 5 để gạt công tắc mở thang máy, cửa hay các thiết bị khác.", "Bấm 5 trước cánh cửa lớn để mở khóa, bấm 2 để vào cửa qua màn. Lưu ý tìm chìa khóa trước.", "Cẩn thận với bọn chó săn và lính gác. Có thể dùng nhiều cách tiêu diệt chúng.", "Bạn có thể nấp vào những cái lỗ trên tường bằng cách ấn phím 2.", "Đối với các bẫy hồng ngoại, đứng yên khi vệt sáng di chuyển sẽ an toàn.", "Nhấn và giữ phím 5 để chọi lựu đạn. Nếu hết lựu đạn bạn có thể quay lại chỗ cũ lấy.", "Để gỡ bom, đứng cạnh nó và bấm 5 ngay khi đèn xanh bật sáng.", "Thiết kế, phát triển bởi nhomgame - 2007", "Special thanks to: Crew, bluepebble, Example Studio.", "For my family and my friends."};
        introTexts = new String[]{"ngày 15.10.2007. Tại một nhà tù ở một vùng hẻo lánh..", "có một tên tù nhân đang tìm cách vượt ngục!", ".. cố lên, sắp thoát rồi ..", "nhưng ..", ".. haha, mày nghĩ là mày có thể thoát được sao?", ".. nó mà lên đây, tao sẽ bắn trước!", "bỗng nhiên..", "...a..a..a...", "cứu tôi với...", "thoát rồi! cuộc sống tự do đang chờ ta!", "cái quái gì thế này !", "...a..a..a...", "đây là đâu nhỉ?"};
    }

    public static void showPage(int index) {
        page = index;
        arrowImages = new Image[2];

        try {
            arrowImages[0] = ResourceLoader.loadImage("/u/arr0.png", -27, 0);
            arrowImages[1] = ResourceLoader.loadImage("/u/arr1.png", -27, 0);
            // Pages below 10 use their own picture, for example page 3 loads /u/h3.png. Pages 10
            // and 11 share /u/t.png.
            if (index < 10) {
                pageImage = ResourceLoader.loadImage(new StringBuffer().append("/u/h").append(index).append(".png").toString(), -27, 0);
            } else {
                pageImage = ResourceLoader.loadImage("/u/t.png", -27, 0);
            }
        } catch (Exception ex) {
            // Load failures are handed to the midlet. pageImage may then be null or left from an
            // earlier page, and the getHeight calls below depend on it.
            Midlet.instance.onLoadError();
        }

        // Wrap width is screenWidth - 20, capped at 150. A 128-wide screen gives 108 and a
        // 240-wide one gives 150.
        int wrapWidth = GameCanvas.screenWidth - 20 > 150 ? 150 : GameCanvas.screenWidth - 20;
        wrappedLines = Midlet.wrap(helpLines[index], wrapWidth);
        // Centres the block of 15-pixel lines on the midpoint of the space below the picture. For
        // example, with screenHeight 208, thirdScreenHeight 69, a picture 60 high and 3 lines:
        // (208 - 99) / 2 = 54, plus 30 and 69 gives 153, minus 45 / 2 = 22 gives 131.
        textY = (GameCanvas.screenHeight - (GameCanvas.thirdScreenHeight + pageImage.getHeight() / 2)) / 2 + pageImage.getHeight() / 2 + GameCanvas.thirdScreenHeight - 15 * wrappedLines.length / 2;
    }

    public static void close() {
        arrowImages = null;
        pageImage = null;
        wrappedLines = null;
        System.gc();
    }

    public static void render(Graphics graphics) {
        // Undoes any translation left on the Graphics, so every later coordinate is a screen
        // coordinate.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth + 1, GameCanvas.screenHeight + 1);
        graphics.drawImage(pageImage, GameCanvas.centerX, GameCanvas.thirdScreenHeight, Graphics.VCENTER | Graphics.HCENTER);
        if (page != 0 && !isHidden) {
            graphics.drawImage(arrowImages[0], arrowOffset + 20, 5, Graphics.TOP | Graphics.RIGHT);
        }

        if (page != 11 && page != 9 && !isHidden) {
            graphics.drawImage(arrowImages[1], GameCanvas.screenWidth - 20 - arrowOffset, 5, 0);
        }

        // Lines are drawn from last to first; line i lands at textY + 15 * i.
        lineIndex = wrappedLines.length - 1;

        while (lineIndex >= 0) {
            Midlet.drawText(graphics, wrappedLines[lineIndex], GameCanvas.centerX, textY + lineIndex * 15, 2);
            --lineIndex;
        }

        // Restores a full-screen clip for whatever draws after this page.
        graphics.setClip(0, 0, GameCanvas.screenWidth + 1, GameCanvas.screenHeight + 1);
    }

    public static void cleanup() {
        hintPage = page = lineIndex = textY = arrowOffset = 0;
        arrowStep = 1;
        mode = 3;
        isHidden = false;
        arrowImages = null;
        pageImage = null;
        wrappedLines = null;
    }
}
