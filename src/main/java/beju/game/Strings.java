/*
 * Holds every piece of interface text as static fields, which loadStrings fills for the language
 * index 0 (English) or 1 (Vietnamese). menuItems is indexed by the MENU_* constants, and helpPages
 * holds title and body pairs at even and odd indices, which HelpScreen steps through two at a
 * time. MenuScreen switches language with 1 - language and then calls loadStrings again. cleanup
 * restores the initial state, after which loadStrings must run again before any text is used.
 */
package beju.game;

/**
 * A class for storing all application strings
 */
public final class Strings {
    /**
     * current application language
     */
    public static int language;

    // constants for current language
    public final static int LANG_ENGLISH = 0;
    /**
     * Language values double as indices into languageNames: 0 gives "ENG" and 1 gives "VIỆT".
     */
    public final static int LANG_VIETNAMESE = 1;

    /**
     * These are row indices into menuItems. Row 1 is never filled here, so menuItems[1] stays
     * null.
     */
    public static int MENU_MAIN = 0,
            MENU_PAUSE = 2,
            MENU_SETTINGS = 3;
    private static int MENU_HELP = 4,
            MENU_ABOUT = 5;
    /**
     * Six rows cover indices 0 to 5, up to MENU_ABOUT.
     */
    public static String[][] menuItems = new String[6][];
    /**
     * static text items
     */
    public static String yesText,  noText,  soundPrompt,  exitPrompt,  nextText,  backText,  onText,  offText,  tutorialText;
    public static String[] languageNames = new String[]{"ENG", "VIỆT"};
    public static String[] helpPages;

    /**
     * Every call replaces the arrays with new ones. A language outside 0 and 1 hits the default
     * case and leaves the previous text in place, or null if loadStrings has never run.
     */
    public static void loadStrings() {
        // load strings for currently selected language
        switch (language) {
            case LANG_ENGLISH:
                // dialog text
                yesText = "YES";
                noText = "NO";
                soundPrompt = "ENABLE SOUND?";
                exitPrompt = "DO YOU WANT TO EXIT?";
                tutorialText = "";
                // menu items	
                menuItems[MENU_MAIN] = new String[]{"NEW GAME", "HIGH SCORE", "SETTINGS", "HELP", "EXIT GAME"};
                menuItems[MENU_PAUSE] = new String[]{"RESUME", "RE-ARRANGE GIFT", "MAIN MENU"};
                menuItems[MENU_SETTINGS] = new String[]{"VOLUME: ", "VIBRATION: ", "LANGUAGE: ", "BACK"};
                // Rows 4 and 5 hold six blank entries before BACK; MenuScreen's key and touch
                // navigation skip entries identical to the blank literal.
                menuItems[MENU_HELP] = new String[]{"", "", "", "", "", "", "BACK"};
                menuItems[MENU_ABOUT] = new String[]{"", "", "", "", "", "", "BACK"};

                nextText = "NEXT";
                backText = "BACK";
                onText = "ON";
                offText = "OFF";

                tutorialText = "TRY TO CONNECT THE SAME GIFTS BEFORE THE TIME OUT. YOU CAN'T CONNECT TWO GIFTS WITH MORE THAN THREE LINES. THE MORE DISTANCE OF TWO GIFTS YOU CAN CONNECT THE MORE POINTS YOU WILL GET. IF YOU CAN'T MOVE, YOU CAN CHOSE MENU AND ARRANGE GIFTS AGAIN, BUT YOUR POINT WILL BE SUBTRACTED";

                // Six entries make three pages, so HelpScreen shows pages 0, 2 and 4 and then
                // wraps back to 0.
                helpPages = new String[]{
                            "HELP - 1", "TRY TO CONNECT THE SAME\nGIFTS BEFORE THE TIME OUT.\nYOU CAN'T CONNECT TWO GIFTS\nWITH MORE THAN THREE LINES.",
                            "HELP - 2", "THE MORE DISTANCE OF TWO\nGIFTS YOU CAN CONNECT\nTHE MORE POINTS YOU WILL GET\nIF YOU CAN'T MOVE, YOU CAN CHOSE\nMENU/ARRANGE GIFTS AGAIN.",
                            "ABOUT", "PRODUCE BY NORTHWIND STUDIO.\n14 FEB 2009\nGO TO WWW.NORTHWIND.EXAMPLE\nFOR MORE INFOMATIONS"
                        };

                break;
            case LANG_VIETNAMESE:
                yesText = "CÓ";
                noText = "KHÔNG";
                tutorialText = "NỐI 2 MÓN QUÀ GIỐNG NHAU TRƯỚC KHI HẾT THỜI GIAN. KHÔNG THỂ NỐI 2 MÓN CÁCH XA NHAU QUÁ 3 ĐƯỜNG NỐI. 2 MÓN QUÀ CÀNG XA NHAU BẠN CÀNG ĐƯỢC NHIỀU ĐIỂM. KHI KHÔNG CÒN CÁCH NÀO BẠN CÓ THỂ CHỌN MENU, SẮP LẠI QUÀ, NHƯNG SẼ BỊ TRỪ ĐIỂM.";
                soundPrompt = "BẬT ÂM THANH?";
                exitPrompt = "BẠN CÓ MUỐN THOÁT GAME?";
                // menu items	
                menuItems[MENU_MAIN] = new String[]{"BẮT ĐẦU", "ĐIỂM CAO", "CẤU HÌNH", "HƯỚNG DẪN", "THOÁT"};
                menuItems[MENU_PAUSE] = new String[]{"TIẾP TỤC", "SẮP LẠI QUÀ", "MENU CHÍNH"};
                menuItems[MENU_SETTINGS] = new String[]{"ÂM LƯỢNG: ", "RUNG: ", "NGÔN NGỮ: ", "TRỞ VỀ"};
                menuItems[MENU_HELP] = new String[]{"", "", "", "", "", "", "TRỞ VỀ"};
                menuItems[MENU_ABOUT] = new String[]{"", "", "", "", "", "", "TRỞ VỀ"};

                nextText = "TIẾP TỤC";
                backText = "TRỞ VỀ";
                onText = "BẬT";
                offText = "TẮT";

                // The Vietnamese pages keep the same three title and body pairs, so paging behaves
                // the same in both languages.
                helpPages = new String[]{
                            "HƯỚNG DẪN - 1", "NỐI 2 MÓN QUÀ GIỐNG NHAU\nTRƯỚC KHI HẾT THỜI GIAN.\nKHÔNG THỂ NỐI 2 MÓN CÁC" + "H\nXA NHAU QUÁ 3 ĐƯỜNG NỐI.\n",
                            "HƯỚNG DẪN - 2", "2 MÓN QUÀ CÀNG XA NHAU BẠN\nCÀNG ĐƯỢC NHIỀU ĐIỂM.\nKHI KHÔNG CÒN CÁCH NÀO\nBẠN CÓ THỂ CHỌN MENU, SẮP\nLẠI QUÀ, NHƯNG BỊ TRỪ ĐIỂM.",
                            "VỀ CHƯƠNG TRÌNH", "SẢN XUẤT BỞI NORTHWIND STUDIO\n14/02/2009\nTRUY CẬP WWW.NORTHWIND.EXAMPLE\nĐỂ BIẾT THÊM THÔNG TIN"
                        };

                break;
            default:
                break;
        }
    }

    /**
     * Resets the mutable MENU_* indices and all text; menuItems becomes six null rows until
     * loadStrings fills it again.
     */
    public static void cleanup() {
        language = 0;
        MENU_MAIN = 0;
        MENU_PAUSE = 2;
        MENU_SETTINGS = 3;
        MENU_HELP = 4;
        MENU_ABOUT = 5;
        menuItems = new String[6][];
        yesText = noText = soundPrompt = exitPrompt = nextText = backText = onText = offText = tutorialText = null;
        languageNames = new String[]{"ENG", "VIỆT"};
        helpPages = null;
    }
}
