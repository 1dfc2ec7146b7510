package com.raltevo.keyboardUpd.adapters;

/**
 * One keyboard language row: its display name and flag drawable (0 when no flag is known).
 */
public class KeyboardLanguageModel {
    private String langName;
    /**
     * Stays 0, meaning no flag, until setFlagResId is called.
     */
    private int flagResId;

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public int getFlagResId() {
        return flagResId;
    }

    public void setFlagResId(int flagResId) {
        this.flagResId = flagResId;
    }
}
