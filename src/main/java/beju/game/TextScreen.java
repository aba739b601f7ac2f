/*
 * A yes/no dialog. setText stores the prompt, wraps it with the small font and shows the screen.
 * update sends the left soft key to handleKey as yes and the right soft key as no, then clears all
 * keys.
 */
package beju.game;

import javax.microedition.lcdui.Graphics;

public final class TextScreen extends Scene {

    private final Font font;
    private String   text;

    private final int startY;
    private final int centerX;
    private final int lineHeight;

    private byte[] textData;
    
    public TextScreen() 
    {
        // Screens at least 240 pixels wide use the large font; startY centres a block four lines
        // tall.
        font       = (GameCanvas.width >= 240) ? Resources.largeFont : Resources.smallFont;
        lineHeight = font.getLineHeight();
        startY     = (GameCanvas.height - 4 * lineHeight) >> 1;
        centerX    = GameCanvas.width >> 1;
        leftLabel  = Strings.yesText;
        rightLabel = Strings.noText;
    }

    public final void paint(Graphics graphics) 
    {
        graphics.drawImage(Resources.background, GameCanvas.width >> 1, GameCanvas.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        font.drawLines(textData, centerX, startY, 2, graphics);
        graphics.setColor(0xC08100);
    }

    public final void update() 
    {
        // Phím mềm trái: đồng ý
        if (GameCanvas.pressedKeys[12]) 
        {
            handleKey(true);
        }

        // Phím mềm phải: từ chối
        if (GameCanvas.pressedKeys[13]) 
        {
            handleKey(false);
        }
        
        GameCanvas.clearKeys();
    }

    /**
     * Prompts are compared by reference, so only the exact String objects held in Strings match;
     * any other text does nothing.
     */
    private void handleKey(boolean confirmed) 
    {
        // Dialog hỏi âm thanh khi khởi động
        if(text == Strings.soundPrompt)
        {
            if (confirmed) CMidlet.soundMuted = false;         // Có
            else                  CMidlet.soundMuted = true;  // Không
            GameCanvas.menu.show();
            // playMusic returns without playing when soundMuted has just been set to true.
            CMidlet.playMusic();
        }
        // Dialog xác nhận thoát game
        else if (text == Strings.exitPrompt) 
        {
            if (confirmed) CMidlet.quit();
            else                  GameCanvas.menu.show();
        }
    }

    public final void setText(String text) 
    {
        this.text = text;
        this.textData = Resources.smallFont.wrapText(text);
        show();
    }
}
