/*
 * Holds every user-visible string for two languages in static fields that loadLanguage() fills for
 * the current language: 0 for English and 1 for Vietnamese, in the order languageNames lists them.
 * Menu screens take their item list from menuItems through the index fields mainMenu to saveMenu,
 * so each index must stay within the six slots. Until loadLanguage() runs, and again after
 * cleanup(), the labels, menu lists and help texts are null.
 */
package app.ui;

public final class Texts {
	public static int language = 0;
	public static int mainMenu = 0;
	public static int gameTypeMenu = 1;
	public static int pauseMenu = 2;
	public static int settingsMenu = 3;
	public static int loadMenu = 4;
	public static int saveMenu = 5;
	public static String[][] menuItems = new String[6][];
	public static String yesLabel, noLabel, soundPrompt, exitPrompt,
	nextLabel, backLabel, menuLabel, undoLabel, onLabel, offLabel, okLabel,
	cancelLabel, scoreLabel;
	public static String[] languageNames = {
		"ENG", "VIỆT"
	};
	public static String[] helpTexts;

	public static void loadLanguage() {
		// There is no default case, so any other language value leaves the previous strings in
		// place, or null on the first call.
		switch (Texts.language) {
			case 0:
			yesLabel = "YES";
			noLabel = "NO";
			soundPrompt = "ENABLE SOUND ?";
			exitPrompt = "DO YOU WANT TO EXIT ?";
            menuItems[Texts.mainMenu] = new String[]{
                "NEW GAME", "LOAD GAME", "HIGH SCORE", "SETTINGS", "HELP", "EXIT GAME"
            };
            // Index 3 is a blank entry, which puts the back item at index 4.
            menuItems[Texts.gameTypeMenu] = new String[]{
                "LINES", "SQUARES", "BLOCKS", "", "BACK"
            };
            menuItems[Texts.pauseMenu] = new String[]{
               "RESUME", "SAVE GAME", "HIGH SCORE", "SETTINGS", "HELP", "END GAME"
            };
            menuItems[Texts.settingsMenu] = new String[]{
                "VOLUME: ", "VIBRATION: ", "SHOW NEXT: ", "LANGUAGE: ", "BACK"
            };
            // Six blank slots come before the back item, making it index 6; the save list uses the
            // same layout.
            menuItems[Texts.loadMenu] = new String[]{
                "", "", "", "", "", "", "BACK"
            };
            menuItems[Texts.saveMenu] = new String[]{
                "", "", "", "", "", "", "BACK"
            };

			nextLabel = "NEXT";
			backLabel = "BACK";
			menuLabel = "MENU";
			undoLabel = "UNDO";
			onLabel = "ON";
			offLabel = "OFF";
			okLabel = "OK";
			cancelLabel = "CANCEL";
			scoreLabel = "SCORE";

			// Title and body entries alternate, with \n separating body lines; English has four
			// pairs here.
			helpTexts = new String[]{
				"LINES GAME", "MOVE BALLS TO LINE UP AS\nLEAST 5 BALLS.\nTHE OTHER BALL WILL BE\nDOUBLE SCORE",
				"SQUARES GAME", "MOVE BALLS TO SQUARE AS\nLEAST 4 BALLS.\nTHE OTHER BALL WILL BE\nDOUBLE SCORE",
				"BLOCKS GAME", "MOVE BALLS TO BLOCK AS\nLEAST 7 BALLS.\nTHE OTHER BALL WILL BE\nDOUBLE SCORE",
				"ABOUT", "PRODUCER PIXELWORKS CORP.\nYEAR 2008\nGO TO WWW.PIXELWORKS.EXAMPLE\nFOR DETAIL INFOMATION",};

			break;
			case 1:
			yesLabel = "CÓ";
			noLabel = "KHÔNG";
			soundPrompt = "BẬT ÂM THANH ?";
			exitPrompt = "BẠN CÓ MUỐN THOÁT GAME ?";

            menuItems[Texts.mainMenu] = new String[]{
                "CHƠI MỚI", "GAME ĐÃ LƯU", "KỶ LỤC", "CẤU HÌNH", "HƯỚNG DẪN", "THOÁT"
            };
            menuItems[Texts.gameTypeMenu] = new String[]{
                "LINES", "SQUARES", "BLOCKS", "", "TRỞ VỀ"
            };
            menuItems[Texts.pauseMenu] = new String[]{
               "TIẾP TỤC", "LƯU LẠI", "KỶ LỤC", "CẤU HÌNH", "HƯỚNG DẪN", "KẾT THÚC"
            };
            menuItems[Texts.settingsMenu] = new String[]{
                "ÂM LƯỢNG: ", "RUNG: ", "TRỢ GIÚP: ", "NGÔN NGỮ: ", "TRỞ VỀ"
            };
            menuItems[Texts.loadMenu] = new String[]{
                "", "", "", "", "", "", "TRỞ VỀ"
            };
            menuItems[Texts.saveMenu] = new String[]{
                "", "", "", "", "", "", "TRỞ VỀ"
            };

			nextLabel = "TIẾP TỤC";
			backLabel = "TRỞ VỀ";
			menuLabel = "MENU";
			undoLabel = "LÙI";
			onLabel = "BẬT";
			offLabel = "TẮT";
			okLabel = "ĐỒNG Ý";
			cancelLabel = "BỎ QUA";
			scoreLabel = "ĐIỂM";

			// Five title and body pairs, one more than English, so the length of helpTexts depends
			// on the language.
			helpTexts = new String[]{
				"LINES GAME", "DI CHUYỄN SAO CHO CÓ ÍT NHẤT\n5 BI THẲNG HÀNG.\nCÁC BI TỪ 5 TRỞ ĐI SẼ\nĐƯỢC NHÂN ĐÔI SỐ ĐIỂM",
				"SQUARES GAME", "DI CHUYỄN SAO CHO CÓ ÍT NHẤT\n4 BI TẠO THÀNH HÌNH VUÔNG.\nBI THỨ 4 TRỞ ĐI SẼ ĐƯỢC\nNHÂN ĐÔI SỐ ĐIỂM",
				"BLOCKS GAME", "DI CHUYỂN SAO CHO CÓ ÍT\nNHẤT 7 BI KỀ NHAU.\nBI THỨ 7 TRỞ ĐI SẼ ĐƯỢC\nNHÂN ĐÔI SỐ ĐIỂM",
				"COMB0", "SỐ ĐIỂM SẼ ĐƯỢC NHÂN LÊN\nTƯƠNG ỨNG VỚI SỐ LẦN ĂN ĐIỂM\nLIÊN TIẾP",
				"VỀ CHƯƠNG TRÌNH", "SẢN XUẤT BỞI CTY PIXELWORKS\nNĂM 2008\nTRUY CẬP WWW.PIXELWORKS.EXAMPLE\nĐỂ BIẾT THÊM THÔNG TIN",};

			break;
		}
	}

	public static void cleanup() {
		language = 0;
		mainMenu = 0;
		gameTypeMenu = 1;
		pauseMenu = 2;
		settingsMenu = 3;
		loadMenu = 4;
		saveMenu = 5;
		// Fresh arrays replace the filled ones, so the next loadLanguage() starts from empty
		// slots.
		menuItems = new String[6][];
		yesLabel = noLabel = soundPrompt = exitPrompt = nextLabel = backLabel = menuLabel = undoLabel
				= onLabel = offLabel = okLabel = cancelLabel = scoreLabel = null;
		languageNames = new String[] {
			"ENG", "VIỆT"
		};
		helpTexts = null;
	}
}
