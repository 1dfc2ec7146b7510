package com.raltevo.keyboardUpd.keyboard;

/**
 * The selected theme lives in a static field, so it lasts only as long as the process.
 */
public class KeyboardTheme {
    /**
     * One-based id of the chosen theme (grid position + 1); ThemeSelectActivity writes it.
     */
    public static int DEFAULT_THEME_ID = 1;
}
