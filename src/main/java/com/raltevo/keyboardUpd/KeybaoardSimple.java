/*
 * At process start, this initializes Firebase, loads a bold typeface from assets into a shared
 * static field, and copies the six keyboard background drawables into the static theme list in
 * array order, so other classes can read them by index.
 */
package com.raltevo.keyboardUpd;

import android.app.Application;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

public class KeybaoardSimple extends Application {

    public static Typeface typefaceCustom;

    public static Drawable keysbDrawable;
    /**
     * Filled by onCreate; being static, it lives for the whole process rather than any one
     * component.
     */
    public static ArrayList<Integer> arrayListThemes = new ArrayList<>();
    public static int posTheme = 0;
    int[] themeDrawables = {R.drawable.keyboard_bg, R.drawable.keyboard_bg1,
            R.drawable.keyboard_bg2, R.drawable.keyboard_bg3, R.drawable.keyboard_bg4,
            R.drawable.keyboard_bg5};

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        typefaceCustom = Typeface.createFromAsset(getApplicationContext().getAssets(), "ralwey_bold.ttf");
        for (int i = 0; i < themeDrawables.length; i++) {
            arrayListThemes.add(themeDrawables[i]);
        }
    }
}
