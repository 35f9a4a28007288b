/*
 * Adapter over an emoticon list for EmoPadFragment. Each cell is an ImageView tagged with its
 * position. The adapter is every cell's click listener and turns the tag back into the position it
 * passes to the fragment's listener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.util.Emoticon;

import java.util.List;

/**
 * One image cell per emoticon; a tap tells the fragment's host which one.
 */
final class EmoAdapter extends BaseAdapter implements View.OnClickListener {
    final EmoPadFragment fragment;
    final List<Emoticon> emoticons;

    EmoAdapter(EmoPadFragment fragment, List<Emoticon> emoticons) {
        this.fragment = fragment;
        this.emoticons = emoticons;
    }

    @Override
    public final int getCount() {
        return emoticons.size();
    }

    @Override
    public final Object getItem(int position) {
        return emoticons.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the stable id.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused; the cast assumes convertView came from this adapter.
        ImageView view = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
        view.setImageResource(emoticons.get(position).drawableId);
        // The tag is rewritten on each bind, so a cell first shown for position 3 and recycled for
        // position 10 reports 10.
        view.setTag(position);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View v) {
        // The Integer tag is unboxed, and fragment.listener must be set before any tap.
        fragment.listener.onEmoClicked((Integer) v.getTag());
    }
}
