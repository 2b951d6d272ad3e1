/*
 * Renders the list built by ListActivity.getApps, showing header entries as divider rows and other
 * entries as app rows whose button toggles a per-package boolean preference. The preference key is
 * the package name with "selector" appended, so for example com.example.app becomes
 * com.example.appselector. The same key decides the on or off icon each time a row is drawn.
 */
package com.bradanor.hibernateapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListActivityAdapter extends ArrayAdapter<Apps> {
    private SharedPreferences sp;
    private ArrayList<Apps> apps;

    public ListActivityAdapter(Context context, int resource, ArrayList<Apps> objects) {
        super(context, resource, objects);
        this.apps = objects;
        this.sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // Counts the same list passed to the superclass, so getItem and apps.get agree.
        return apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        Apps item = getItem(position);
        // Type 0 is a divider and type 1 an app row; getViewTypeCount returns 2, so the list
        // recycles each kind only into rows of the same kind.
        if (item.text != null && item.text.startsWith("my_divider"))
            return 0;
        else return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already has the right layout for this position's type, so only its
        // holder is fetched.
        if (convertView == null) {
            holder = new ViewHolder();
            if (getItemViewType(position) == 0) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_item_divider, null);
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_item, null);
            }
            holder.button = convertView.findViewById(R.id.button);
            holder.text = convertView.findViewById(R.id.text);
            holder.image = convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Apps item = apps.get(position);
        if (item.text != null && !item.text.startsWith("my_divider")) {
            holder.text.setText(item.text);
            if (item.img != null) holder.image.setImageDrawable(item.img);
            // A missing key counts as off.
            if (sp.getBoolean(item.packageName + "selector", false)) {
                holder.button.setImageResource(R.drawable.on);
            } else {
                holder.button.setImageResource(R.drawable.off);
            }
        } else
            holder.text.setText(item.text.replace("my_divider", ""));
        // The listener reads the position from the button's tag, which is reset on every bind.
        holder.button.setTag(position);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                // Divider rows ignore clicks.
                if (getItem(pos).text == null || getItem(pos).text.startsWith("my_divider")) return;
                SharedPreferences.Editor editor = sp.edit();
                // Flips the stored value and commits synchronously, so the read just below sees
                // the new state.
                editor.putBoolean(getItem(pos).packageName + "selector", !sp.getBoolean(getItem(pos).packageName + "selector", false));
                editor.commit();
                if (sp.getBoolean(getItem(pos).packageName + "selector", false)) {
                    ((ImageButton) v).setImageResource(R.drawable.on);
                } else {
                    ((ImageButton) v).setImageResource(R.drawable.off);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    static class ViewHolder {
        private ImageButton button;
        private ImageView image;
        private TextView text;
    }
}
