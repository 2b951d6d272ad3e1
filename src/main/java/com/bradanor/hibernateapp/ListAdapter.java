/*
 * Supplies rows for the expandable list, picking one of five row kinds from the prefix of each
 * item's text. getItemViewType maps the prefix to a type and getViewTypeCount declares how many
 * types exist. getView builds a row on first use from the matching layout or builder and stores a
 * ListViewHolder as the view's tag so recycled rows reuse it. Each item is then given the holder
 * of the row that currently shows it.
 */
package com.bradanor.hibernateapp;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter extends ArrayAdapter<ListItem> {

    /**
     * Same list object passed to the superclass, so reads by position here match what the adapter
     * counts.
     */
    private ArrayList<ListItem> listItems;
    private Context context;

    public ListAdapter(Context context, int textViewResourceId, ArrayList<ListItem> aListItems) {
        super(context, textViewResourceId, aListItems);
        this.listItems = aListItems;
        this.context = context;
    }

    /**
     * Prefixes are checked in order and map to 0–4. For example, "cpu\nLoad" gives 1, and text
     * without a known prefix gives 4.
     */
    public int getItemViewType(int position) {
        int type = 0;
        ListItem item = listItems.get(position);
        if (item.getText().toString().startsWith("divider")) {
            type = 0;
        } else {
            if (item.getText().toString().startsWith("cpu")) {
                type = 1;
            } else {
                if (item.getText().toString().startsWith("settings")) {
                    type = 2;
                } else {
                    if(item.getText().toString().startsWith("hibernate")){
                        type = 3;
                    }else{
                        type = 4;
                    }
                }
            }
        }
        return type;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View v = convertView;
        RelativeLayout viewWrap;
        ListViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListItem listItem = listItems.get(position);
        // ListView only hands back a convertView of the same type, so building a row by type is
        // needed only when none is supplied.
        if (v == null) {
            switch(type) {
                case 0: v = inflater.inflate(R.layout.list_divider, null); break;
                case 1:
                    v = viewCPU.getCpuView(inflater, context);
                    break;
                case 2:
                    v = viewSettings.getSettingsView(inflater, context);
                    break;
                case 3:
                    v = viewHibernation.getView(inflater, context);
                    break;
                default: v = inflater.inflate(R.layout.fragment_list_item, null); break;
            }
            viewWrap = v.findViewById(R.id.text_wrap);
            TextView textView = v.findViewById(R.id.text);
            textView.setGravity(Gravity.CENTER);
            viewHolder = new ListViewHolder(textView);
            viewHolder.setViewWrap(viewWrap);
        } else {
            viewHolder = (ListViewHolder) v.getTag();
        }

        // Type is 0 exactly when the text starts with "divider", so this hides the text on every
        // row except dividers.
        if (!listItem.getText().toString().startsWith("divider") || type != 0) {
            viewHolder.getTextView().setVisibility(View.GONE);
        }
        v.setTag(viewHolder);
        listItem.setHolder(viewHolder);

        return v;
    }

    /**
     * Must match the five values getItemViewType returns, or the recycler receives out-of-range
     * types.
     */
    public int getViewTypeCount() {
        return 5;
    }
}
