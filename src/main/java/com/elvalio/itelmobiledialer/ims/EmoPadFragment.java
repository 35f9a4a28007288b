/*
 * Shows a grid of emoticons whose column count follows the screen width, and hands clicks to the
 * hosting activity. onAttach stores the activity as the click listener before any view exists.
 * onCreateView then inflates the layout, measures the display, sets the column count and gives
 * EmoAdapter this fragment together with MessageTextFormatter.emoticons.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.util.MessageTextFormatter;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

public final class EmoPadFragment extends Fragment {

    private GridView emoGrid;
    /**
     * Assigned only in onAttach, so it is null before the fragment is attached; package-private,
     * so other classes in this package can read it.
     */
    OnEmoClickListener listener;

    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View view = inflater.inflate(R.layout.fragment_emo_pad, container, false);
    	emoGrid = (GridView) view.findViewById(R.id.emo_pad_grid);
    	// The width is measured in raw pixels, using getSize on API 13 and later and the older
    	// getWidth below that.
    	Display display = getActivity().getWindowManager().getDefaultDisplay();
		 int width;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
  		 Point size = new Point();
  		 display.getSize(size);
  		 width = size.x;
  	    } else {
  		 width = display.getWidth();
  	    }
        float density  = getResources().getDisplayMetrics().density;
        // one column per 50dp of screen width
        int cols = (int) (width / (density * 50));

    	// For example, a 1080-pixel-wide screen at density 3.0 gives 1080 / 150 = 7.2, which the
    	// int cast truncates to 7 columns.
    	emoGrid.setNumColumns(cols);
    	emoGrid.setAdapter(new EmoAdapter(this,MessageTextFormatter.emoticons));

    	return view;
    }

    @Override
    public final void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public final void onAttach(Activity activity) {
    	super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
        	listener = (OnEmoClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnEmoClickListener");
        }
    }
}
