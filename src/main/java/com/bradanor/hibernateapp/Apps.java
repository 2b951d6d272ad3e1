/*
 * Holds one list row: a display label, its package name and its icon.
 */
package com.bradanor.hibernateapp;

import android.graphics.drawable.Drawable;

public class Apps {
    String text;
    Drawable img;
    String packageName;

    public Apps(String s, String s2, Drawable i) {
        text = s;
        img = i;
        packageName = s2;
    }
}
