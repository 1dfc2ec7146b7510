package com.raltevo.keyboardUpd.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltevo.keyboardUpd.KeybaoardSimple;
import com.raltevo.keyboardUpd.R;

/**
 * Grid adapter for the keyboard themes; each cell shows one drawable of
 * KeybaoardSimple.arrayListThemes, so grid positions match posTheme.
 */
public class CustomThemeAdapter extends BaseAdapter {
    Context context;

    public CustomThemeAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        // Reads the shared list on every call, so the grid follows that list rather than a copy
        // taken here.
        return KeybaoardSimple.arrayListThemes.size();
    }

    public Object getItem(int position) {
        return KeybaoardSimple.arrayListThemes.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so an id belongs to a place in the grid, not to a theme.
        return (long) position;
    }

    /**
     * Cells are recycled: a new cell is inflated only when none is passed in.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.gridview_members, parent, false);
        }
        // The gridview_members layout must contain an ImageView with the id imageView, or this
        // cast fails.
        ImageView ivTheme = (ImageView) convertView.findViewById(R.id.imageView);
        // Set on every call, so a recycled cell drops the image of its previous position.
        ivTheme.setImageResource(KeybaoardSimple.arrayListThemes.get(position));
        return convertView;
    }
}
