// Replacement for the expanding list view library (aelv): a click on an item opens or closes it by
// animating its holder's view between the item's two heights, then tells the custom action and
// refreshes the adapter.
package com.leocardz.aelv.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class Aelv {

    /** The first argument is taken as callers pass it; this replacement does not use it. */
    public Aelv(boolean unused, final int duration, final List<? extends AelvListItem> list, ListView listView,
                final ArrayAdapter<?> adapter, final AelvCustomAction action) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                AelvListItem item = list.get(position);
                if (item.holder == null || item.holder.viewWrap == null) return;
                item.open = !item.open;
                final View wrap = item.holder.viewWrap;
                ValueAnimator animator = ValueAnimator.ofInt(wrap.getHeight(), item.open ? item.expandedHeight : item.collapsedHeight);
                animator.setDuration(duration);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ViewGroup.LayoutParams params = wrap.getLayoutParams();
                        params.height = (Integer) animation.getAnimatedValue();
                        wrap.setLayoutParams(params);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        action.onEndAnimation(position);
                        adapter.notifyDataSetChanged();
                    }
                });
                animator.start();
            }
        });
    }
}
