/*
 * Binds a list of menu options to drawer rows. getView reuses the recycled row when the list
 * passes one in, otherwise inflates the row layout given to the constructor, then fills that row's
 * icon and name from the option at that position.
 */
package com.galtetro.lite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetro.lite.R;
import com.galtetro.lite.model.MenuOption;

import java.util.ArrayList;

/**
 * Rows of the drawer: each option's icon and name.
 */
public class MenuAdapter extends ArrayAdapter<MenuOption> {

    private final int mRowLayout;

    public MenuAdapter(Context context, int rowLayout, ArrayList<MenuOption> options) {
        super(context, rowLayout, options);
        mRowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout must contain the menu_icon and menu_name views, because both lookups are
        // cast and used without a null check.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mRowLayout, parent, false);
        MenuOption option = getItem(position);
        ((ImageView) view.findViewById(R.id.menu_icon)).setImageResource(option.getIconRes());
        ((TextView) view.findViewById(R.id.menu_name)).setText(option.getName());
        return view;
    }
}
