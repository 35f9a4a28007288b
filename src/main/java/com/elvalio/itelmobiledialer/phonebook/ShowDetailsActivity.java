/*
 * Full-screen activity showing one contact: name, favourite star, phone-number list and a header
 * photo. Contact id, name and lookup key come from intent extras. The photo is scaled to the
 * screen width and cropped to a centre band 160dp tall; dragging down widens that band in 5dp
 * steps until the finger lifts. Call, SMS and IM buttons in a hidden options panel broadcast a
 * command carrying the digits of phoneNumber over LocalBroadcastManager and then finish the
 * activity. A local receiver registered in onCreate is unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ShowDetailsActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnClickListener {

	private ImageButton favButton = null;
	private String name = null;
	private String lookupKey = null;
	/**
	 * Holds -1 when the "_id" extra is absent, and is then passed to ContactUtils as the string
	 * "-1".
	 */
	Long contactId = null;
	ListView phoneList;
	/**
	 * Starts empty; onClick strips everything but digits from it before sending a command.
	 */
	String phoneNumber = "";

	LinearLayout optionsLayout = null;
	private LinearLayout detailsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;

	private ImageView contactImage = null;
	private Bitmap fullImage = null;
	private Bitmap croppedImage = null;

	private float screenWidth;
	private float screenHeight;

	private GestureDetector gestureDetector;

	/**
	 * Number of rows cut from both the top and the bottom of fullImage; it shrinks while scrolling
	 * and is reset when the finger lifts.
	 */
	private int imageOffset;
	/**
	 * Height in pixels of fullImage after it is scaled to the screen width.
	 */
	private float scaledHeight;

	private boolean scrolling = false;
	private Handler handler;

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
        ActivityTracker.activityLeaving();
	}

	@Override
	protected void onResume() {
		super.onResume();
        ActivityTracker.activityResumed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_show_details);

		handler = new Handler(this.getMainLooper());

		name = getIntent().getStringExtra("name");
		contactId = getIntent().getLongExtra("_id", -1);
		lookupKey = getIntent().getStringExtra("lookup");

		optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		callButton = (ImageButton) optionsLayout
				.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		// The panel starts hidden; a back press hides it again before the activity is left.
		optionsLayout.setVisibility(View.GONE);

		detailsLayout = (LinearLayout) findViewById(R.id.show_details);

		// Paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		favButton = (ImageButton) findViewById(R.id.fav);
		favButton.setOnClickListener(new FavButtonClickListener(this));
		updateFavouriteIcon();

		ArrayList phoneNumbers = ContactUtils.getPhoneNumbers(this,
				"" + contactId);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();

		// Display.getSize exists from API 13; older devices use getWidth and getHeight instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

		gestureDetector = new GestureDetector(this, this);

		contactImage = (ImageView) findViewById(R.id.contact_image);
		contactImage.setMinimumHeight((int) dpToPx(160.0F, this));

		Uri contactImageURI = ContactUtils.getContactPhotoUri(this,
				contactId);
		if (contactImageURI == null) {
			fullImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.pic_phonebook_no_image);
		} else {
			BufferedInputStream image = null;
			try {
				image = new BufferedInputStream(getContentResolver()
						.openInputStream(contactImageURI));

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			fullImage = BitmapFactory.decodeStream(image);
			try {
				if (image != null)
					image.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A failed open or decode falls back to the placeholder drawable, so the scaling below
			// always has a bitmap.
			if (fullImage == null) {
				fullImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.pic_phonebook_no_image);
			}

		}

		// Only images narrower than the screen are scaled up proportionally. Wider ones keep ratio
		// 1, so their width is squeezed to the screen width while their height stays. Example: a
		// 360x480 image on a 720-wide screen gives ratio 2 and scaledHeight 960.
		float screenToImageWidthRatio = 1;
		if (fullImage.getWidth() < screenWidth) {
			screenToImageWidthRatio = screenWidth / fullImage.getWidth();
		}

		scaledHeight = fullImage.getHeight() * screenToImageWidthRatio;
		fullImage = Bitmap.createScaledBitmap(fullImage,
				(int) screenWidth, (int) scaledHeight, false);

		// Centres a 160dp band. At densityDpi 320 that band is 320px, so (960 - 320) / 2 = 320
		// rows are cut from the top and from the bottom, leaving 320 rows. Images no taller than
		// the band get offset 0 and are shown whole.
		imageOffset = (int) ((scaledHeight - dpToPx(160.0F, this)) / 2);
		if (imageOffset <= 0)
			imageOffset = 0;
		// Kept in a field so onTouchEvent can restore this crop after a drag.
		croppedImage = Bitmap.createBitmap(fullImage, 0, imageOffset,
				fullImage.getWidth(), fullImage.getHeight() - (imageOffset * 2));
		contactImage.setImageBitmap(croppedImage);
		TextView displayName = (TextView) findViewById(R.id.display_name);

		phoneList = (ListView) findViewById(R.id.phoneno);

		displayName.setText(name);

		phoneList.setAdapter(new PhoneNumberAdapter(this, this, phoneNumbers));
	}

	/**
	 * The star follows ContactUtils.isFavourite; any exception is logged and the contact is then
	 * shown as not a favourite.
	 */
	final void updateFavouriteIcon() {
		boolean favourite = false;

		try {
			favourite = ContactUtils.isFavourite(this, "" + contactId);
		} catch (Exception e) {
			Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + e.getMessage() + ")");
		}

		if (favourite) {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} else {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);




	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				dialpadReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes the options panel and makes the number list clickable
		// again.
		if (optionsLayout.getVisibility() == View.VISIBLE) {
			optionsLayout.setVisibility(View.GONE);
			phoneList.setClickable(true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// Non-digits are removed, so "+1 234-56" becomes "123456".
		phoneNumber = phoneNumber.replaceAll("\\D", "");
		switch (v.getId()) {
		case R.id.call_button:
			sendDialerCommand("startcall", phoneNumber);
			// The activity closes right after handing off the command.
			finish();
			Log.d("Call", phoneNumber);
			break;
		case R.id.sms_button:
			sendDialerCommand("startsms", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
			break;
		case R.id.ims_button:
			sendDialerCommand("startims", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
		}

	}

	private void sendDialerCommand(String command, String commandValue) {
		Intent intent = new Intent(
				"com.elvalio.itelmobiledialer.dialerguiintent");

		// The command name is the extra's key and the number its value, for example "startcall"
		// mapped to the digits.
		intent.putExtra(command, commandValue);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Finger-up is handled here, before the gesture detector, because the detector has no
		// callback for the end of a scroll.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d("Debug", "on Up");
			if (scrolling) {
				scrolling = false;

				// Recomputed with the same formula as in onCreate, so it matches croppedImage,
				// which is shown again next.
				imageOffset = (int) ((scaledHeight - dpToPx(160.0F,
						this)) / 2);
				contactImage.setImageBitmap(croppedImage);

			}

		}

		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown keeps the detector tracking the gesture, so onScroll is
		// called.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		scrolling = true;
		int diff = (int) dpToPx(5.0F, this);
		// A negative distanceY means the finger moved down. Each step removes diff rows from both
		// the top and the bottom, growing the band by 2 * diff, and stops once the offset is below
		// diff, so the crop never starts above row 0. Example: at densityDpi 320, 5dp is 10px, so
		// an offset of 320 becomes 310 and the band grows from 320 to 340 rows.
		if (distanceY < 0 && imageOffset >= diff) {
			imageOffset = imageOffset - diff;
			contactImage.setImageBitmap(Bitmap.createBitmap(fullImage, 0,
					imageOffset, fullImage.getWidth(), fullImage.getHeight()
							- (imageOffset * 2)));
		}

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	/**
	 * Converts with densityDpi / 160, so 160dp at 320 dpi gives 320px; results below 1 are raised
	 * to 1.
	 */
	private static float dpToPx(float dp, Context context) {
		final float scale = context.getResources().getDisplayMetrics().densityDpi;
		float px = scale / 160f * dp;
		if (px < 1) {
			px = 1;
		}
		return px;
	}

}
