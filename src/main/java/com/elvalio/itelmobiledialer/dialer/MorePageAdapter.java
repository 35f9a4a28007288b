/*
 * Supplies menu entries to an adapter view, one square cell per entry. Each cell shows the icon
 * and title of the MorePageItem at its position and stores that item's target in the cell's
 * holder. Icon clicks go to a MenuIconClickListener. Recycled views reuse the holder kept in their
 * tag, so inflation and sizing run only once per view.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.ArrayList;

final class MorePageAdapter extends BaseAdapter {

    /**
     * Raw list; every element must be a MorePageItem or getItemAt throws ClassCastException.
     */
    private ArrayList items;

    public final Object getItem(int position) {
        return getItemAt(position);
    }

    public MorePageAdapter(MorePageActivity activity, ArrayList menuItems) {
        this.activity = activity;
        this.items = menuItems;
    }

    public final int getCount() {
        return this.items.size();
    }

    private MorePageItem getItemAt(int position) {
        return (MorePageItem)this.items.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View view, ViewGroup parent) {
        MenuItemHolder holder;
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.morepage_item_layout, null);
            // Cells are square, iconSize on each side.
            view.setLayoutParams(new AbsListView.LayoutParams(this.activity.iconSize, this.activity.iconSize));
            holder = new MenuItemHolder();
            holder.label = (TextView) view.findViewById(R.id.menu_icon_text);
            holder.icon = (ImageView) view.findViewById(R.id.menu_icon);
            // Example: iconSize 120 gives 120 - 60 = 60, half the cell; with an odd size the
            // integer division rounds the icon up, as 121 gives 61.
            int imageSize = this.activity.iconSize - this.activity.iconSize / 2;
            holder.icon.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            view.setTag(holder);
        } else {
            holder = (MenuItemHolder) view.getTag();
        }
        holder.icon.setImageResource(getItemAt(position).iconResource);
        holder.label.setText(getItemAt(position).title);
        // Rebound on every call, since a recycled view may still hold another position's target.
        holder.target = getItemAt(position).target;
        // A new listener is created on each bind, including for recycled views.
        holder.icon.setOnClickListener(new MenuIconClickListener(this));
        return view;
    }

    final MorePageActivity activity;
}
