// Replacement for the expanding list view library (aelv): told when an item's animation ends.
package com.leocardz.aelv.library;

public interface AelvCustomAction {
    void onEndAnimation(int position);
}
