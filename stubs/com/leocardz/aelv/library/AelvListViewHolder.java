// Replacement for the expanding list view library (aelv): holds the view whose height opens and
// closes.
package com.leocardz.aelv.library;

import android.widget.RelativeLayout;

public class AelvListViewHolder {
    RelativeLayout viewWrap;

    public void setViewWrap(RelativeLayout viewWrap) {
        this.viewWrap = viewWrap;
    }
}
