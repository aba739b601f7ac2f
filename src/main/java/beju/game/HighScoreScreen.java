/*
 * Keeps a five-entry high-score table in descending order, stores it under the record name EggHS,
 * and draws it over the background. The constructor loads the table and falls back to zeros.
 * addScore inserts a result, rewrites the stored record and marks the new entry so paint draws it
 * in the highlight font. update returns to the main menu on the right soft key.
 */
package beju.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class HighScoreScreen extends Scene 
{
    /**
     * Ordered highest first; addScore depends on this order to find the slot for a new score.
     */
    private final int[] scores = new int[5];
    private       int    highlightIndex = -1;

    public HighScoreScreen() 
    {
        if (!loadScores()) 
        {
            // Chưa có kỷ lục, khởi tạo bằng 0
            for (int i = 0; i < 5; i++) scores[i] = 0;
        }
        rightLabel = Strings.backText;
    }

    /**
     * Shifts each entry lower than newScore down one slot, which drops the last entry, then writes
     * newScore into the freed slot. Example: [50,40,30,20,10] with 25 gives [50,40,30,25,20] and
     * highlight 3. A score equal to or below the last entry changes nothing and returns false, but
     * the table is still saved.
     */
    public final boolean addScore(int newScore) 
    {
        boolean newHighScore = false;
        highlightIndex = -1;

        // Dịch các điểm thấp hơn xuống một ô
        int j = 3;
        while (j >= 0 && scores[j] < newScore) { scores[j + 1] = scores[j]; j--; }

        if (scores[j + 1] < newScore) 
        {
            newHighScore      = true;
            scores[j + 1]     = newScore;
            highlightIndex    = j + 1;
        }

        // Lưu vào bộ nhớ vĩnh viễn
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream      out = new DataOutputStream(buf);

        try 
        {
            // Written as five 4-byte ints in table order, the layout loadScores reads back.
            for (int i = 0; i < 5; i++) out.writeInt(scores[i]);
            Resources.saveBytes(buf.toByteArray(), "EggHS");
            out.close();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }

        return newHighScore;
    }

    private boolean loadScores() 
    {
        byte[] data = Resources.loadBytes("EggHS");
        if (data == null) return false;

        ByteArrayInputStream in  = new ByteArrayInputStream(data);
        DataInputStream      dis = new DataInputStream(in);

        try 
        {
            // A record shorter than 20 bytes makes readInt throw, so the method returns false and
            // the constructor zeroes the table.
            for (int i = 0; i < 5; i++) scores[i] = dis.readInt();
            dis.close();
        } 
        catch (IOException e) 
        {
            return false;
        }

        return true;
    }

    public final void paint(Graphics graphics) 
    {
        graphics.drawImage(Resources.background, GameCanvas.width >> 1, GameCanvas.height >> 1, Graphics.HCENTER | Graphics.VCENTER);

        // Centres a block seven small-font lines tall vertically.
        int startY = (GameCanvas.height - Resources.smallFont.getLineHeight() * 7) >> 1;

        // Tiêu đề
        graphics.setColor(Resources.titleColor);
        Resources.largeFont.drawString(Strings.menuItems[Strings.MENU_MAIN][1], GameCanvas.width >> 1, startY, 2, 1, graphics);
        startY += Resources.largeFont.getLineHeight() + 5;

        // Danh sách điểm
        for (int i = 0; i < 5; i++) 
        {
            Font f = (i == highlightIndex) ? Resources.highlightFont : Resources.smallFont;
            f.drawString("" + scores[i], GameCanvas.width >> 1, startY, 2, graphics);
            startY += f.getLineHeight();
        }
    }

    public final void update() 
    {
        // Nút phải: quay lại menu chính
        if (GameCanvas.pressedKeys[13]) 
        {
            GameCanvas.menu.enterMenu(Strings.MENU_MAIN, 0);
            GameCanvas.menu.show();
            GameCanvas.pressedKeys[13] = false;
        }
        GameCanvas.clearKeys();
    }
}
