// Replacement for the expanding list view library (aelv): an item's closed and open heights, its
// state and the holder of its view.
package com.leocardz.aelv.library;

public class AelvListItem {
    int collapsedHeight;
    int expandedHeight;
    boolean open;
    AelvListViewHolder holder;

    public void setUp(int collapsedHeight, int expandedHeight, boolean open) {
        this.collapsedHeight = collapsedHeight;
        this.expandedHeight = expandedHeight;
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    public void setHolder(AelvListViewHolder holder) {
        this.holder = holder;
    }
}
