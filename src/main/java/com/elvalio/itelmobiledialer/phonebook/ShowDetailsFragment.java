/*
 * Fragment form of the contact detail screen, used either inside a layout or pushed by
 * PhoneBookContainerActivity. Contact data comes from the fragment's arguments, from the "dataKey"
 * bundle saved by onSaveInstanceState, or later from setDetailsBundle. setDetailsBundle refills
 * the name, favourite star, number list and photo on a view that already exists. With no data at
 * all, the view is inflated empty until setDetailsBundle is called. Call, SMS and IM buttons
 * broadcast a dialer command with the digits of phoneNumber and then hide the options panel.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements View.OnClickListener {

	private View rootView;

	private Bundle detailsBundle;

	private ImageButton favButton = null;
	private ImageButton editButton = null;
	ParallaxScrollView scrollView;
	private TextView displayName;
	private ListView phoneList;
	private ImageView contactImage;
	/**
	 * Static, so it is shared by all instances; every setDetailsBundle call sets it to true, and
	 * nothing here resets it.
	 */
	public static boolean reloaded = false;
	/**
	 * Static; records whether the most recently created view had no data.
	 */
	public static boolean noArguments;

	private String name = null;
	Long contactId = null;
	String phoneNumber = "";

	private LinearLayout optionsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;

	private Bitmap contactBitmap = null;

	private Handler handler;

	@Override
	public final void onStart() {
		super.onStart();
	}

	@SuppressLint("NewApi")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.phonebook_show_details, container, false);

		Bundle args;
		if (getArguments() != null) {
			args = getArguments();
		} else {
			// Arguments take priority; the saved "dataKey" bundle is used only when no arguments
			// were set.
			args = savedInstanceState != null? savedInstanceState.getBundle("dataKey") : null;
		}

		noArguments = args == null;
		if (!noArguments) {
			detailsBundle = args;
			name = detailsBundle.getString("name");
			// Holds -1 when the bundle lacks "_id".
			contactId = detailsBundle.getLong("_id", -1);
        }

		handler = new Handler(getActivity().getMainLooper());

		optionsLayout = (LinearLayout) rootView
				.findViewById(R.id.show_options_layout);
		callButton = (ImageButton) optionsLayout
				.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		// The panel stays hidden until shown; the container activity's back handling checks its
		// visibility.
		optionsLayout.setVisibility(View.GONE);

		// Registered once per view; onDestroyView undoes it, since the view can be rebuilt while
		// the fragment lives on.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		displayName = (TextView) rootView.findViewById(R.id.display_name);
		phoneList = (ListView) rootView.findViewById(R.id.phoneno);

		favButton = (ImageButton) rootView.findViewById(R.id.fav);
		editButton = (ImageButton) rootView.findViewById(R.id.edit);

        favButton.setOnClickListener(new FavClickListener(this));
		editButton.setOnClickListener(new EditClickListener(this));


		contactImage = (ImageView) rootView.findViewById(R.id.contact_image);

		// Without data, the photo, star, name and list stay unset until setDetailsBundle fills
		// them.
		if (!noArguments) {
			scrollView = (ParallaxScrollView) rootView
					.findViewById(R.id.scrollView);

			loadContactImage();
		}

		if(!noArguments) {

			updateFavouriteIcon();

			ArrayList phoneNumbers = ContactUtils.getPhoneNumbers(
					getActivity(), "" + contactId);

			displayName.setText(name);

			phoneList
					.setAdapter(new FragmentPhoneNumberAdapter(this, getActivity(), phoneNumbers));

		}

		return rootView;
	}

	/**
	 * Any exception is logged and the contact is then treated as not a favourite.
	 */
	final void updateFavouriteIcon() {
		boolean favourite = false;
		try {
			favourite = ContactUtils.isFavourite(getActivity(), "" + contactId);
		} catch (Exception e) {
			Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + e.getMessage() + ")");
		}

		if (favourite) {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} else {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	private BroadcastReceiver dialpadReceiver = new FragmentDialpadReceiver(
			this);

	@Override
	public final void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				dialpadReceiver);
		super.onDestroyView();
	}

	@Override
	public final void onResume() {
		super.onResume();
        ActivityTracker.activityResumed();
	}

	@Override
	public void onClick(View v) {
		// Only digits are kept, so "+1 234-56" is sent as "123456".
		phoneNumber = phoneNumber.replaceAll("\\D", "");
		switch (v.getId()) {

		case R.id.call_button:
			sendDialerCommand("startcall", phoneNumber);
			Log.d("Call", phoneNumber);
			break;

		case R.id.sms_button:
			sendDialerCommand("startsms", phoneNumber);
			Log.d("Call", phoneNumber);
			break;

		case R.id.ims_button:
			sendDialerCommand("startims", phoneNumber);
			Log.d("Call", phoneNumber);
		}

        // The panel is hidden after every click, including ids not matched above; unlike the
        // activity version, the fragment stays open.
        optionsLayout.setVisibility(View.GONE);

	}

	public void onCall(View v) {
	}

	public void onSMS(View v) {
	}

	public void onChat(View v) {
	}

	private void sendDialerCommand(String command, String commandValue) {
		Intent intent = new Intent(
				"com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(command, commandValue);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	@SuppressLint("NewApi")
	private void loadContactImage() {
		// Devices above ICE_CREAM_SANDWICH use getContactPhoto and older ones the legacy loader. A
		// null bitmap leaves the image already shown in place.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			contactBitmap = ContactUtils.getContactPhoto(getActivity(), contactId);
		else
			contactBitmap = ContactUtils.getContactPhotoLegacy(getActivity(), contactId);
		if (contactBitmap != null) {
			contactImage.setImageBitmap(contactBitmap);
		}

		// onCreateView looks up scrollView only when it had data, so a view filled later by
		// setDetailsBundle finds the scroll view here.
		if (scrollView == null) {
			scrollView = (ParallaxScrollView) rootView
					.findViewById(R.id.scrollView);
		}
		scrollView.setParallaxImageView(contactImage);

	}

	/**
	 * Requires the view built by onCreateView, since it writes to displayName and phoneList
	 * directly.
	 */
	public final void setDetailsBundle(Bundle detailsData) {
        reloaded = true;
		detailsBundle = detailsData;
		name = detailsBundle.getString("name");
		contactId = detailsBundle.getLong("_id", -1);

		updateFavouriteIcon();

		ArrayList phoneNumbers = ContactUtils
				.getPhoneNumbers(getActivity(), "" + contactId);

		displayName.setText(name);

		phoneList.setAdapter(new FragmentPhoneNumberAdapter(this, getActivity(), phoneNumbers));

		loadContactImage();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved under "dataKey", the key onCreateView reads back when the fragment has no
		// arguments.
		if (detailsBundle != null) {
			outState.putBundle("dataKey", detailsBundle);
		}
	}
}
