/*
 * List entry for the expandable list. It keeps the styled text whose prefix decides the row kind,
 * and an arrow drawable id that starts at R.drawable.down and is swapped when the row's open state
 * changes.
 */
package com.bradanor.hibernateapp;

import android.text.SpannableString;

import com.leocardz.aelv.library.AelvListItem;

public class ListItem extends AelvListItem {

    private SpannableString text;
    private int drawable;

    public ListItem(SpannableString text) {
        super();
        this.text = text;
        this.drawable = R.drawable.down;
    }

    public int getDrawable() {
        return drawable;
    }

    public SpannableString getText() {
        return text;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public void setText(SpannableString text) {
        this.text = text;
    }
}
