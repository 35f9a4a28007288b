/*
 * Shows the grid of media share options. It requires the host activity to implement
 * OptionClickedListener, which is stored in optionListener on attach.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Fragment to select media type for sharing
 */
public final class MultimediaShareFragment extends Fragment {
    OptionClickedListener optionListener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_multimedia_share, container, false);

        // Dynamically inflate the sharing options
        final GridView shareGridView = (GridView) view.findViewById(R.id.multimedia_share_grid_view);
        // The adapter gets this fragment so its click listeners can reach it, and gets the
        // activity as its inflation context.
        shareGridView.setAdapter(new MultimediaShareAdapter(MultimediaShareFragment.this, getActivity()));

        return view;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, when the fragment attaches,
            // with a ClassCastException naming the activity.
            this.optionListener = (OptionClickedListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnOptionClickedListener");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
