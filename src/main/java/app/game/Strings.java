/*
 * Holds every piece of UI text as statics and fills them for the current language in loadStrings,
 * where 0 loads English and 1 Vietnamese. menuTexts is a table of pages indexed by the menu ids
 * here, with the main menu at 0. MenuScreen picks and acts on entries by position, so both
 * languages keep the same order. cleanup puts every field back to its first value.
 */
package app.game;

public final class Strings {
    /**
     * Any value other than 0 or 1 falls to the default case and leaves the strings as they were.
     */
    public static int language = 0;
    public static int LANG_ENGLISH = 0;

    /**
     * Page ids shared with MenuScreen, which compares them with its screenId and uses them as rows
     * of menuTexts.
     */
    public static int PLAY_MENU = 1;
    public static int PAUSE_MENU = 2;
    public static int SETTINGS_MENU = 3;

    public static int SCORE_MENU = 4;
    public static int CREDITS_MENU = 5;

    /**
     * Rows stay null until loadStrings fills them.
     */
    public static String[][] menuTexts = new String[6][];
    public static String yesText, noText;
    public static String soundPrompt, exitPrompt;
    public static String nextText, backText, menuText, undoText, onText, offText;

    /**
     * Indexed by language on the settings page.
     */
    public static String[] languageNames = {"ENG", "VIỆT"};

    /**
     * Titles and bodies alternate, and HelpScreen moves two entries per page, so the length stays
     * even.
     */
    public static String[] helpTexts;

    public static void loadStrings() { //載入目前語系的字串
        switch (language) {
            case 0://Eng
                yesText = "YES";
                noText = "NO";
                soundPrompt = "ENABLE SOUND?";
                exitPrompt = "DO YOU WANT TO EXIT?";

                //主選單文字
                menuTexts[0] = new String[]{ //選單文字
                    "NEW GAME", "LOAD GAME", "HIGH SCORE", "SETTINGS", "HELP", "MORE GAMES", "EXIT"};

                // The empty entry is a spacer that menu navigation skips; BACK must stay at index
                // 3 to match activateSelected.
                menuTexts[PLAY_MENU] = new String[]{
                    "STRAIGHT","SLANTING","","BACK"
                };

                menuTexts[PAUSE_MENU] = new String[]{
                    "RESUME", "MAIN MENU"
                };

                // Labels end in a colon and a space because the settings page appends the value.
                menuTexts[SETTINGS_MENU] = new String[]{
                    "VOLUME: ", "VIBRATION: ","LANGUAGE: ","BACK"
                };

                // The six blank rows are replaced from saved records when the page opens, and BACK
                // stays last.
                menuTexts[SCORE_MENU] = new String[]{
                    "","","","","","","BACK"
                };

                menuTexts[CREDITS_MENU] = new String[]{
                    "","","","","","","BACK"
                };

                nextText = "NEXT";
                backText = "BACK";
                menuText = "MENU";
                undoText = "UNDO";

                onText = "ON";
                offText = "OFF";

                helpTexts = new String[] {
                    "HELP",
                    "USE D-PAD AND KEY 5 TO\n"
                    + "SHOOT DOWN EGGS.\n"
                    + "COLLECT TOOL FROM SPECIAL\n"
                    + "EGGS TO GET REWARDS.",

                    "ABOUT",
                    "PRODUCE BY NORTHWIND STUDIO.\n"
                    + "YEAR 2008\n"
                    + "GO TO WWW.NORTHWIND.EXAMPLE\n"
                    + "FOR MORE INFOMATIONS"};
                break;
            case 1://VIE
                yesText = "CÓ";
                noText = "KHÔNG";
                soundPrompt = "BẬT ÂM THANH?";
                exitPrompt = "BẠN CÓ MUỐN THOÁT GAME?";

                //主選單文字
                menuTexts[0] = new String[]{ //選單文字
                    "CHƠI MỚI", "CHƠI TIẾP", "ĐIỂM CAO", "CẤU HÌNH", "HƯỚNG DẪN", "GAME KHÁC", "THOÁT"};

                // Same positions as the English set, since actions are chosen by index.
                menuTexts[PLAY_MENU] = new String[]{
                    "BẮN THẲNG","BẮN XIÊN","","TRỞ VỀ"
                };

                menuTexts[PAUSE_MENU] = new String[]{
                    "TIẾP TỤC", "MENU CHÍNH"
                };

                menuTexts[SETTINGS_MENU] = new String[]{
                    "ÂM LƯỢNG: ", "RUNG: ","NGÔN NGỮ: ","TRỞ VỀ"
                };

                menuTexts[SCORE_MENU] = new String[]{
                    "","","","","","","TRỞ VỀ"
                };

                menuTexts[CREDITS_MENU] = new String[]{
                    "","","","","","","TRỞ VỀ"
                };

                nextText = "TIẾP TỤC";
                backText = "TRỞ VỀ";
                menuText = "MENU";
                undoText = "LÙI";

                onText = "BẬT";
                offText = "TẮT";

                helpTexts = new String[] {
                    "HƯỚNG DẪN",
                    "DÙNG CÁC PHÍM MŨI TÊN VÀ\n"
                    + "PHÍM 5 ĐỂ BẮN TRỨNG\n"
                    + "CHÚ Ý NHỮNG QUẢ TRỨNG\n"
                    + "ĐẶT BIỆT CÓ CHỨA PHẦN\n"
                    + "THƯỞNG.\n",

                    "VỀ CHƯƠNG TRÌNH",
                    "SẢN XUẤT BỞI NORTHWIND STUDIO\n"
                    + "NĂM 2008\n"
                    + "TRUY CẬP WWW.NORTHWIND.EXAMPLE\n"
                    + "ĐỂ BIẾT THÊM THÔNG TIN"};
                break;
            default:
        }
    }

    /**
     * Resets menuTexts to empty rows, so loadStrings must run again before any menu is built.
     */
    public static void cleanup() {
        language = 0;
        LANG_ENGLISH = 0;
        PLAY_MENU = 1;
        PAUSE_MENU = 2;
        SETTINGS_MENU = 3;
        SCORE_MENU = 4;
        CREDITS_MENU = 5;
        menuTexts = new String[6][];
        yesText = noText = null;
        soundPrompt = exitPrompt = null;
        nextText = backText = menuText = undoText = onText = offText = null;
        languageNames = new String[] {"ENG", "VIỆT"};
        helpTexts = null;
    }
}
