/*
 * Supplies the four cells of the media share grid. Each cell is a button showing one icon from
 * icons. A click hands the cell's position to a ShareOptionClickListener that holds this adapter.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Adapter class for gridview in MultimediaShareFragment
 */
final class MultimediaShareAdapter extends BaseAdapter {
    private Context context;
    /**
     * The index of each icon is the position that its button passes to ShareOptionClickListener,
     * so reordering the array changes which position each icon reports.
     */
    public Integer[] icons = new Integer[]{R.drawable.device_access_camera, R.drawable.device_access_video, R.drawable.ic_content_picture, R.drawable.collections_collection};
    final MultimediaShareFragment fragment;

    public MultimediaShareAdapter(MultimediaShareFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return this.icons.length;
    }

    @Override
    public final Object getItem(int position) {
        return icons[position];
    }

    @Override
    public final long getItemId(int position) {
        // Every item reports id 0, so only the position tells cells apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(this.context);
        View view;

        // A new cell is inflated on each call and convertView is ignored, so every cell gets a
        // fresh button and listener.
        view = inflater.inflate(R.layout.multimedia_sharing_grid_item, parent, false);
        ImageButton imageView = (ImageButton) view.findViewById(R.id.sharing_icon);

        imageView.setImageResource(this.icons[position]);
        imageView.setOnClickListener(new ShareOptionClickListener(MultimediaShareAdapter.this, position));

        return view;
    }
}
