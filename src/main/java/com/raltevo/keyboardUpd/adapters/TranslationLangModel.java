/*
 * Plain mutable holder for one translation language entry: each field starts at its Java default
 * (0, null or false) and each getter returns whatever the matching setter last stored.
 */
package com.raltevo.keyboardUpd.adapters;

/**
 * One translation language row; langAvailable tells whether its model is on the device.
 */
public class TranslationLangModel {
    private int id;
    private String langName;
    private String langCode;
    private int flagResId;
    /**
     * Stays false until setLangAvailable is called, so an entry built without it reads as not on
     * the device.
     */
    private boolean langAvailable;

    public void setId(int id) {
        this.id = id;
    }

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public int getFlagResId() {
        return flagResId;
    }

    public void setFlagResId(int flagResId) {
        this.flagResId = flagResId;
    }

    public boolean isLangAvailable() {
        return langAvailable;
    }

    public void setLangAvailable(boolean langAvailable) {
        this.langAvailable = langAvailable;
    }
}
