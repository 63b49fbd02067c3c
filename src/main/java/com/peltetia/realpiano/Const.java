package com.peltetia.realpiano;

/**
 * Shared constants; SCALED_* values are image state codes, so each must stay distinct.
 */
interface Const {
	
	boolean GOOGLE = true;

	// Tag dla log'ów
	String TAG = "pianotag";
	int SCALED_BUTTON_OFF       = 0;
	int SCALED_BUTTON_ON        = 1;
	int SCALED_BUTTON_WRONG     = 4;
	int SCALED_SMALLBUTTON_OFF  = 2;
	int SCALED_SMALLBUTTON_ON   = 3;
	int SCALED_SMALLBUTTON_WRONG = 5;
	
	// Stany dla pianina
	int IDLE      = 0;
	int RECORDING = 1;
	int PLAYING   = 2;
	
	// liczba klawiszy na pianinie
    int PIANOWHITEKEYSCOUNT = 52;
    int PIANOBLACKKEYSCOUNT = 36;
	// stałe dla nagrywarki
	int RECORDER_BLINKINGTIME = 250; // czas migotania [ms]
	int PLAYER_KEYSFADINGTIME = 80; // czas wygaszania klawiszy podczas odtwarzania [ms]
	// stałe dla menu
	int MENU_SETTINGS        = 1;
	int MENU_OUR_APPLICATIONS = 2;
	int MENU_ABOUT           = 3;
	int MENU_EXIT            = 4;
}
