/*
 * Runs a chat screen for a one-to-one or group conversation. It shows the messages through a
 * cursor loader and composes text, emoticons, files, photos, videos and voice recordings, and it
 * adds or removes group members. Nothing is sent from here directly: each outgoing action is a
 * local broadcast on the dialer GUI intent action, keyed by the action name. The chat being shown
 * lives in public static fields, so any class can read it; onPause copies them into the instance
 * and onRestart writes them back. Pickers and the camera answer through onActivityResult, where
 * each request code's result is turned into a file path for sendFile.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.PathResolver;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheParams;
import com.elvalio.itelmobiledialer.asyncloading.ThumbnailLoader;
import com.elvalio.itelmobiledialer.asyncloading.UnitConverter;
import com.elvalio.itelmobiledialer.asyncloading.VersionUtils;
import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactNumberResolver;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.ImageFileFactory;
import com.elvalio.itelmobiledialer.util.MessageTextFormatter;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements the loader callbacks for the message cursor and the dismiss callback of the options
 * popup. The other three interfaces are the ones through which the emoticon pad, the sound
 * recorder and the attachment options report back.
 */
public class SendMessageActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks, PopupWindow.OnDismissListener, SoundRecordListener, OnEmoClickListener, OptionClickedListener {
	/*
	 * 
	 * All Static Variables
	 * 
	 */
	public static String groupId;
	public static Long lastMessageId;
	/**
	 * Set by sendMessage just before a text broadcast. onLoadFinished reads it to scroll to the
	 * new message and clears it after every non-null load.
	 */
	public static boolean pendingSend = false;
	/**
	 * True between onResume and onPause. It is static, so it is shared by every instance of this
	 * screen, and onDestroy checks it before clearing contactNumber.
	 */
	public static boolean isResumed = false;
	/**
	 * Normalized number of the shown chat. It stays null when the screen is opened for a new group
	 * with only selected numbers and no "number" extra.
	 */
	public static String contactNumber = "";
	/**
	 * Set in onCreate: true when the intent had no number but had "selectednumbers", and false
	 * when it had a number.
	 */
	public static boolean isGroup = false;
	/**
	 * Handed on as the "compose" extra when a picked contact opens another chat screen.
	 */
	public static String composeText = "";
	public static String pendingMediaPath = "";
	/**
	 * When true, the next dismissal of the options popup clears it and starts the system contact
	 * picker with request code 100.
	 */
	public static boolean pendingContactPick = false;
	public static boolean newMessageArrived = false;
	/**
	 * Holds the photo file created for a camera capture, or the path resolved after a video
	 * capture. The result handler sends this file, or deletes it on cancel. Because it is static,
	 * the value outlives a recreation of this activity as long as the process lives.
	 */
	private static String capturedMediaPath = null;
	/**
	 * Converted to pixels by UnitConverter.dpToPx and subtracted from the screen width to give
	 * maxBubbleWidth.
	 */
	private static float thumbDimensionDp = 150.0f;

	/**
	 * This screen's chat, kept at onPause: a chat screen opened on top of it sets the statics
	 * above to its own chat, so onRestart sets them back.
	 */
	private String pausedContactNumber;
	private String pausedGroupId;
	private boolean pausedIsGroup;

	/**
	 * List of Name & Numbers
	 */
	HashMap displayNames;
	HashSet pendingIds;

	/**
	 * Created in onCreate on the main thread, so runnables posted by postStatus, updateActiveIcon
	 * and the delayed group creation run on the UI thread.
	 */
	private Handler handler;
	/**
	 * An adapter class for Inflating view for the message list. Also holds
	 * data for List view.
	 */
	ImsChatFragment messageAdapter;
	/**
	 * Shared ImsManager instance. It normalizes numbers and reads presence, group names and group
	 * permission flags.
	 */
	ImsManager imsManager;
	Map nameCache;

	/**
	 * Frame Layout for the emoticon, file transfer and sound recorder panels
	 */
	FrameLayout emoPadContainer;

	/**
	 * Shows the contact's number, the "unknown" string when no contact name exists, or the
	 * participant count for a group.
	 */
	private TextView numberView;
	/**
	 * Thumb Loader for loading File association in background process
	 */
	ThumbnailLoader thumbLoader;
	/**
	 * Built in the constructor and registered for the message intent action in onCreate. onDestroy
	 * unregisters it.
	 */
	private BroadcastReceiver statusReceiver;
	/**
	 * Message list View
	 */
	ListView messageList;
	/**
	 * Edit Text For Message Input
	 */
	EditText messageInput;
	/**
	 * Send Button for sending out message
	 */
	ImageButton sendButton;
	/**
	 * Title: the contact name, the number, or the group name. renameGroup also updates it.
	 */
	TextView nameView;
	/**
	 * Hidden in onCreate and on every resume. A back press hides it before leaving the screen.
	 */
	LinearLayout showOptionsLayout;
	/**
	 * Show Active Status
	 */
	private ImageView stateIcon;
	/**
	 * Show Presence icon
	 */
	ImageView presenceIcon;
	/**
	 * File/Image chooser button
	 */
	ImageButton fileTransferButton;
	/**
	 * Emoticon Panel Button
	 */
	private ImageButton emoticonButton;
	/**
	 * Contact information bar
	 */
	private LinearLayout contactInfoBar;
	/**
	 * The longclick menu and options panel
	 */
	public MessageOptionsPopup optionsPopup;
	AttachmentMenu attachmentMenu;

	/**
	 * Hidden together with the sending layout when the group does not allow sending;
	 * showSendingControls shows both again.
	 */
	private ImageView menuButton;

	Rect anchorRect;
	Rect popupRect;
	/**
	 * onCreate sets these from dp values converted with the display density: 40 dp up and 190 dp
	 * left. At density 2.0 that gives -80 and -380 px, and the 5 dp margin becomes 10 px.
	 */
	int popupOffsetY;
	int popupOffsetX;
	int popupMargin;
	int popupGap;
	/**
	 * Screen width minus thumbDimensionDp in pixels, computed once in onCreate.
	 */
	int maxBubbleWidth;
	private int screenWidth;
	int screenHeight;
	/**
	 * A quarter of the screen width, e.g. 1080 px wide gives 270. It is passed to the
	 * ThumbnailLoader as the thumbnail size.
	 */
	int thumbSize;
	/**
	 * Decoded once in onCreate, like the three below it. Only placeholderImage is handed to
	 * thumbLoader here.
	 */
	Bitmap placeholderAudio;
	Bitmap placeholderFile;
	Bitmap placeholderVideo;
	Bitmap placeholderImage;
	/**
	 * The included options layout. toggleOptions flips it between visible and gone each time the
	 * options menu is prepared.
	 */
	View optionsLayout;
	/**
	 * Starts true. For a group with an id it is replaced by the ImsManager flag equal to 1, and
	 * false hides the menu button and the sending layout.
	 */
	private boolean canSendMessages;
	/**
	 * Add,Remove,Edit,Add Group
	 */
	private boolean canManageMembers;
	/**
	 * Read from ImageFileFactory at the end of onCreate.
	 */
	int lastOptionId;
	/**
	 * Id of the button whose panel was opened last
	 */
	int activePanelButtonId;
	private boolean active;
	private final int maxMessageLength;
	/**
	 * Array for selected Numbers
	 */
	String[] selectedNumbers;
	/**
	 * Voice Recorder button for recording voice messages
	 */
	ImageButton soundButton;
	/**
	 * Set by requestLoad. onLoadFinished runs its scroll decisions only once this is true, and
	 * nothing in this class sets it back to false.
	 */
	boolean loadRequested;
	/**
	 * Hold the group Name value
	 */
	String groupName;
	private volatile boolean loadingFlag;
	private String initialCompose;
	/**
	 * previousCount, lastCount, currentCount and cursorPosition are compared in onLoadFinished to
	 * choose how the list scrolls after a load.
	 */
	private int previousCount;
	private int lastCount;
	/**
	 * The Pagination Count of Data Loading Bounds
	 */
	final int pageSize;
	int loadedCount;
	int currentCount;
	/**
	 * The position of the List View or Cursor Position
	 * used with scroll listener
	 */
	int cursorPosition;
	/**
	 * Set by onLoadFinished to say whether an earlier page may still be loaded.
	 */
	boolean hasMoreMessages;
	CountDownTimer refreshTimer;

	/**
	 * currentCount and previousCount both start at 1, so the first finished load sees them equal.
	 * statusReceiver is built here so that it exists before onCreate registers it.
	 */
	public SendMessageActivity() {
		pageSize = 50;
		lastCount = 0;
		cursorPosition = 0;
		currentCount = 1;
		previousCount = 1;
		hasMoreMessages = false;
		messageInput = null;
		messageList = null;
		showOptionsLayout = null;
		stateIcon = null;
		presenceIcon = null;
		nameView = null;
		numberView = null;
		contactInfoBar = null;
		sendButton = null;
		emoticonButton = null;
		soundButton = null;
		active = false;
		loadingFlag = true;
		selectedNumbers = null;
		canManageMembers = true;
		canSendMessages = true;
		maxMessageLength = 100;
		initialCompose = "";
		nameCache = new HashMap();
		refreshTimer = null;
		loadedCount = 0;
		loadRequested = false;
		statusReceiver = new MessageStatusReceiver(this);
	}

	/**
	 * Shows again the controls that onCreate hides when the group forbids sending.
	 */
	static void showSendingControls(SendMessageActivity activity) {
		activity.menuButton.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the panel belonging to the clicked button, or closes it when it is
	 * already shown for that button.
	 */
	static void togglePanel(SendMessageActivity activity, View view) {
		// The same button pressed while its panel is visible closes the panel. Any other case
		// opens the container and loads that button's panel. For example, with the emoticon pad
		// open, pressing the file-transfer button replaces the pad, and the container stays
		// visible.
		if (activity.activePanelButtonId == view.getId() && activity.emoPadContainer.getVisibility() == View.VISIBLE) {
			activity.emoPadContainer.setVisibility(View.GONE);
		}
		else {
			activity.activePanelButtonId = view.getId();
			activity.emoPadContainer.setVisibility(View.VISIBLE);

			if (view.getId() == R.id.button_emoticon) {
				// replace swaps out whatever fragment the container holds, so each opening builds
				// a new panel fragment. commit runs the swap asynchronously.
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.emo_pad_container, new EmoPadFragment(), "emopadfragment").commit();
			}
			else if (view.getId() == R.id.button_filetransfer) {
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.emo_pad_container, new MultimediaShareFragment(), "filetransferfragment").commit();
			}
			else if (view.getId() == R.id.button_sound) {
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.emo_pad_container, new SoundRecorderFragment(), "soundrecorderfragment").commit();
			}
		}
	}

	/**
	 * Broadcasts the new name for the current group id, then updates the title and groupName at
	 * once without waiting for any reply.
	 */
	static void renameGroup(SendMessageActivity activity, String newName) {
		activity.sendGroupAction("changegroupname", groupId, newName);
		activity.groupName = newName;
		activity.nameView.setText(newName);
	}

	/**
	 * Sends one string under the given key, unlike sendGroupAction, which sends a two-element
	 * array.
	 */
	static void sendToDialer(SendMessageActivity activity, String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	/**
	 * Any fragment tagged "dialog" is removed first, so only one members dialog is shown. Because
	 * the transaction goes on the back stack, back closes the dialog.
	 */
	static void showMembersDialog(SendMessageActivity activity, String[] members) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("dialog");

		if (previous != null) {
			transaction.remove(previous);
		}
		transaction.addToBackStack(null);
		GroupMembersDialogFragment.newInstance(members, activity.groupName, groupId).show(transaction, "dialog");
	}

	/**
	 * The extra's value is a two-element array: the members joined with ";" by
	 * ImageFileFactory.join, and the group name.
	 */
	static void requestGroupCreation(SendMessageActivity activity, String[] members, String name) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("creategroup", new String[] {ImageFileFactory.join(";", members), name });
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	/**
	 * Sends the trimmed input only while SIP is registered and the text is not empty. When not
	 * registered, only a toast is shown and the typed text stays in the field.
	 */
	static void sendMessage(SendMessageActivity activity) {
		String message = activity.messageInput.getText().toString().trim();

		if (SIPProvider.registered) {
			if (!message.equals("")) {
				// text typed as "[file]:<path>" is sent as a file
				if (message.startsWith("[file]:")) {
					// Drops the 7-character "[file]:" prefix, e.g. "[file]:/sdcard/a.jpg" gives
					// "/sdcard/a.jpg".
					String filePath = message.substring(7);

					// Paths inside the app's own data directory are refused with a toast, and the
					// input is left unchanged.
					if (isAppPrivateFile(activity, filePath)) {
						Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
						return;
					}
					activity.sendFile(filePath);
				}
				else {
					// Set before the broadcast so that the next finished load scrolls to the new
					// message.
					pendingSend = true;

					// With no group id, the text goes to the normalized contact number as a
					// one-to-one message. Otherwise it goes to the group.
					if (groupId == null) {
						activity.sendGroupAction("outgoingmessage", activity.imsManager.normalizeNumber(contactNumber), message);
					}
					else {
						activity.sendGroupAction("outgoinggroupmessage", groupId, message);
					}
				}
				// Cleared after a text or a file is sent, but not after a refused path or when
				// unregistered.
				activity.messageInput.setText("");
			}
		}
		else {
			Toast.makeText(activity, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Marks that loads may now drive scrolling in onLoadFinished, and returns true.
	 */
	static boolean requestLoad(SendMessageActivity activity) {
		activity.loadRequested = true;
		return true;
	}

	@Override
	public final void onLoadFinished(Loader loader, Object result) {
		Cursor cursor = (Cursor) result;

		if (cursor != null) {
			messageAdapter.swapCursor(cursor);

			if (cursorPosition < pageSize) {
				loadedCount = cursorPosition;
				hasMoreMessages = true;
			}
			else {
				loadedCount = pageSize;
				hasMoreMessages = false;
			}

			Log.d("Position", "" + loadedCount);

			// Order matters: a pending send wins. Next, a changed count with a new position
			// scrolls to the page. A changed count at the last position marks more as available
			// and scrolls to the last page. Unchanged counts at the previous count only re-enable
			// loading.
			if (loadRequested) {
				if (pendingSend) {
					messageList.post(new SendScrollRunnable(this));
					lastCount = cursor.getCount();
				}
				else if (currentCount != previousCount && cursorPosition != lastCount) {
					messageList.post(new PageScrollRunnable(this));
					lastCount = cursor.getCount();
				}
				else if (currentCount != previousCount && cursorPosition == lastCount) {
					hasMoreMessages = true;
					messageList.post(new LastPageScrollRunnable(this));
				}
				else if (currentCount == previousCount && cursorPosition == previousCount) {
					hasMoreMessages = true;
				}
			}

			// Runs after every non-null load, so the next load compares its count with this one.
			pendingSend = false;
			previousCount = currentCount;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.ims_message);
		// The soft keyboard stays hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		handler = new Handler();

		imsManager = ImsManager.getInstance(this);

		// Null for one-to-one chats and for a group that has not been created yet.
		groupId = getIntent().getStringExtra("groupid");
		groupName = getIntent().getStringExtra("groupname");

		// A missing or empty group name becomes "Group".
		if (groupName == null || groupName.length() == 0) {
			groupName = "Group";
		}

		contactNumber = getIntent().getStringExtra("number");
		contactNumber = imsManager.normalizeNumber(contactNumber);

		boolean createGroup = getIntent().getBooleanExtra("create_group", false);

		// Negative, so the popup is shifted up and left of its anchor.
		popupOffsetY = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f,
				getResources().getDisplayMetrics());
		popupOffsetX = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190.0f,
				getResources().getDisplayMetrics());
		popupMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f,
				getResources().getDisplayMetrics());

		// Dismissing the popup calls onDismiss, which may start the contact picker.
		optionsPopup = new MessageOptionsPopup(this);
		optionsPopup.setOnDismissListener(this);

		displayNames = new HashMap();

		// The raw extra is read again, and its presence decides the branch below. A present number
		// is normalized once more in the else branch.
		contactNumber = getIntent().getStringExtra("number");

		if (contactNumber == null) {
			// Each selected number is normalized into selectedNumbers, which showParticipants and
			// the group title use.
			String[] numbers = getIntent().getStringArrayExtra("selectednumbers");

			if (numbers != null) {
				isGroup = true;
				selectedNumbers = new String[numbers.length];
				Log.d("MobileDialer", "Group members ");

				for (int i = 0; i < numbers.length; i++) {
					selectedNumbers[i] = imsManager.normalizeNumber(numbers[i]);
					Log.d("MobileDialer", "" + selectedNumbers[i]);
				}
			}
		}
		else {
			isGroup = false;
			contactNumber = imsManager.normalizeNumber(contactNumber);
		}

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width;

		// Display.getSize exists from HONEYCOMB_MR2 on; older versions use the deprecated getWidth
		// and getHeight.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getWidth();
		}
		else {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}
		screenWidth = width;

		Display display2 = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int height;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			height = display2.getHeight();
		}
		else {
			Point size2 = new Point();
			display2.getSize(size2);
			height = size2.y;
		}
		screenHeight = height;

		maxBubbleWidth = screenWidth - UnitConverter.dpToPx(thumbDimensionDp, this);

		showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		showOptionsLayout.setVisibility(View.GONE);

		findViewById(R.id.emo_pad_container).setVisibility(View.GONE);

		messageInput = (EditText) findViewById(R.id.message_out);
		messageInput.setOnEditorActionListener(new MessageEditorActionListener(this));

		// The text watcher is only added for one-to-one chats when file transfer is enabled, the
		// same case in which the send button is hidden at the end of onCreate.
		if (SIPProvider.getConfig().FILE_TRANSFER && !isGroup) {
			messageInput.addTextChangedListener(new MessageTextWatcher(this));
		}

		messageList = (ListView) findViewById(R.id.message_list);
		messageList.requestFocus();

		messageAdapter = new ImsChatFragment(this);
		messageList.setAdapter(messageAdapter);

		// Loader 0 is built by onCreateLoader, and its cursor arrives in onLoadFinished. The
		// adapter must be set first, because that callback swaps cursors into it.
		getSupportLoaderManager().initLoader(0, null, this);

		sendButton = (ImageButton) findViewById(R.id.button_send);
		sendButton.setOnClickListener(new SendButtonClickListener(this));

		emoPadContainer = (FrameLayout) findViewById(R.id.emo_pad_container);

		fileTransferButton = (ImageButton) findViewById(R.id.button_filetransfer);
		fileTransferButton.setOnClickListener(new FileTransferButtonClickListener(this));

		emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
		emoticonButton.setOnClickListener(new EmoticonButtonClickListener(this));

		soundButton = (ImageButton) findViewById(R.id.button_sound);
		soundButton.setOnClickListener(new SoundButtonClickListener(this));

		presenceIcon = (ImageView) findViewById(R.id.state);
		nameView = (TextView) findViewById(R.id.name);
		numberView = (TextView) findViewById(R.id.number);

		if (isGroup) {
			presenceIcon.setVisibility(View.GONE);
		}

		// Gives a first icon: online for 1, offline otherwise. The state read below replaces it
		// whenever that state is between 1 and 4.
		if (imsManager.getPresence(contactNumber) == 1) {
			presenceIcon.setImageResource(android.R.drawable.presence_online);
		}
		else {
			presenceIcon.setImageResource(android.R.drawable.presence_offline);
		}

		// When no contact name is found, the number serves as both the title and the display name.
		if (!isGroup) {
			String contact = ContactUtils.getContactName(this, contactNumber);

			if (contact == null || contact.equals("")) {
				nameView.setText(contactNumber);
				numberView.setText(R.string.unknown);
				displayNames.put(contactNumber, contactNumber);
			}
			else {
				nameView.setText(contact);
				numberView.setText(contactNumber);
				displayNames.put(contactNumber, contact);
			}
		}
		else {
			// showParticipants needs selectedNumbers, which is filled above when the intent
			// carried selected numbers.
			showParticipants();

			// A group without an id yet gets the given name and a disabled input with a wait hint.
			if (groupId == null) {
				nameView.setText(groupName);
				messageInput.setEnabled(false);
				messageInput.setHint("Please wait...");
			}
			else {
				groupName = ImsManager.getInstance(this).getGroupName(groupId);
				nameView.setText(groupName);
			}
		}

		// 1 online, 2 busy, 3 away, 4 offline
		int presence = imsManager.getPresenceState(contactNumber);

		// Any state other than 1 to 4 keeps the icon set earlier.
		if (presence == 1) {
			presenceIcon.setImageResource(android.R.drawable.presence_online);
		}
		else if (presence == 4) {
			presenceIcon.setImageResource(android.R.drawable.presence_offline);
		}
		else if (presence == 2) {
			presenceIcon.setImageResource(android.R.drawable.presence_busy);
		}
		else if (presence == 3) {
			presenceIcon.setImageResource(android.R.drawable.presence_away);
		}

		contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
		contactInfoBar.setOnClickListener(new ContactInfoBarClickListener(this));

		menuButton = (ImageView) findViewById(R.id.imageViewMenu);
		menuButton.setOnClickListener(new MenuButtonClickListener(this));

		optionsLayout = this.findViewById(R.id.include_options_layout);

		final TextView addPeople = (TextView) findViewById(R.id.textViewAddPeople);
		final TextView leaveChat = (TextView) findViewById(R.id.textViewLeaveChat);
		final TextView removePeople = (TextView) findViewById(R.id.textViewRemovePeople);
		final TextView changeGroupName = (TextView) findViewById(R.id.textViewChangeGroupName);

		// One-to-one chats keep only "add people", which onActivityResult turns into a new group
		// chat.
		if (!isGroup) {
			leaveChat.setVisibility(View.GONE);
			removePeople.setVisibility(View.GONE);
			changeGroupName.setVisibility(View.GONE);
		}

		// Permissions are read only for an existing group; everyone else keeps the defaults of
		// true.
		if (groupId != null) {
			canManageMembers = ImsManager.getInstance(this).getManageMembersFlag(groupId) == 1;
			canSendMessages = ImsManager.getInstance(this).getSendMessagesFlag(groupId) == 1;
		}

		if (canSendMessages == false) {
			menuButton.setVisibility(View.GONE);
			findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
		}
		if (canManageMembers == false) {
			removePeople.setVisibility(View.GONE);
		}

		optionsLayout = this.findViewById(R.id.include_options_layout);

		addPeople.setOnClickListener(new AddPeopleClickListener(this));
		removePeople.setOnClickListener(new RemovePeopleClickListener(this));
		leaveChat.setOnClickListener(new LeaveChatClickListener(this));
		changeGroupName.setOnClickListener(new ChangeGroupNameClickListener(this));

		placeholderImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.placeholder_medium);
		placeholderVideo = BitmapFactory.decodeResource(getResources(),
				R.drawable.video_placeholder);
		placeholderFile = BitmapFactory
				.decodeResource(getResources(), R.drawable.ic_file_icon_big);
		placeholderAudio = BitmapFactory
				.decodeResource(getResources(), R.drawable.ic_audio_file_icon);

		Display display3 = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		int width3;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width3 = display3.getWidth();
		}
		else {
			Point size = new Point();
			display3.getSize(size);
			width3 = size.x;
		}
		thumbSize = width3 / 4;

		messageList.setOnScrollListener(new MessageListScrollListener(this));

		ImageCacheParams cacheParams = new ImageCacheParams(this,
				"thumbs");
		// Memory cache uses 10% of the maximum heap, in kilobytes
		cacheParams.memoryCacheSize = Math.round(0.1f * Runtime.getRuntime().maxMemory() / 1024.0f);
		// With a 64 MB heap, the cache size above is round(0.1 × 65536) = 6554 KB. The loader is
		// given placeholderImage, then the cache is added and initialized.
		thumbLoader = new ThumbnailLoader(this, thumbSize);
		thumbLoader.setPlaceholder(placeholderImage);
		thumbLoader.addCache(getSupportFragmentManager(), cacheParams);
		thumbLoader.initCache();

		// Prefills the input with text passed in, e.g. from a contact picked on another chat
		// screen.
		if (getIntent().hasExtra("compose")) {
			initialCompose = getIntent().getStringExtra("compose");
			messageInput.setText(initialCompose);
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));

		// Sent on the same action statusReceiver was just registered for, so this screen's own
		// receiver also gets it.
		Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
		i.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);

		// The status text and the registration icon are posted through the handler, not set
		// directly.
		postStatus(ITelMobileDialerGUI.statusText);
		updateActiveIcon(SIPProvider.registered);
		// the contact's presence (and later changes) comes from the switch
		if (!isGroup)
			sendToDialer(this, "querypresence", contactNumber);
		lastOptionId = ImageFileFactory.getLastOptionId(this);

		// Group creation runs 100 ms later on the main thread, after onCreate has returned.
		if (createGroup) {
			handler.postDelayed(new CreateGroupRunnable(this), 100L);
		}
		pendingIds = new HashSet();

		// Exactly one sending path is shown: media buttons for one-to-one chats with file
		// transfer, and the send button otherwise.
		if (SIPProvider.getConfig().FILE_TRANSFER && !isGroup) {
			sendButton.setVisibility(View.GONE);
		}
		else {
			fileTransferButton.setVisibility(View.GONE);
			soundButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// Set before super.onResume, so it is already true while the resume runs.
		isResumed = true;

		super.onResume();
		showOptionsLayout.setVisibility(View.GONE);
		ActivityTracker.activityResumed();
		// Lets thumbnail work continue after onPause stopped it early.
		thumbLoader.setExitEarly(false);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only after this instance was stopped, so these values come from its own
		// last onPause.
		contactNumber = pausedContactNumber;
		groupId = pausedGroupId;
		isGroup = pausedIsGroup;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		pausedContactNumber = contactNumber;
		pausedGroupId = groupId;
		pausedIsGroup = isGroup;
		// Thumbnail loading is told to exit early, and the cache is flushed while the screen is
		// not visible.
		thumbLoader.setPaused(false);
		thumbLoader.setExitEarly(true);
		thumbLoader.flushCache();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		ActivityTracker.activityLeaving();
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered, and the static contactNumber is reset to "" so a later
		// screen does not see it, unless a chat screen resumed meanwhile holds it.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
		if (!isResumed) {
			contactNumber = "";
		}

		super.onDestroy();
		// The thumbnail cache is closed last, after super.onDestroy.
		thumbLoader.closeCache();
	}

	/**
	 * Maps each selected number to its contact name, or to itself when none is found. Example:
	 * {"111","222"} with "222" named Ann gives 111→111, 222→Ann and "2 participants". The input is
	 * hidden when the list is empty.
	 */
	final void showParticipants() {
		String participants = "";

		for (int i = 0; i < selectedNumbers.length; i++) {
			String contact = ContactUtils.getContactName(this, selectedNumbers[i]);
			String end = i < selectedNumbers.length - 1 ? ", " : "";

			if (contact == null || contact.equals("")) {
				participants += selectedNumbers[i] + end;
				displayNames.put(selectedNumbers[i], selectedNumbers[i]);
			}
			else {
				participants += contact + end;
				displayNames.put(selectedNumbers[i], contact);
			}
		}

		numberView.setText(selectedNumbers.length + " participants");

		if (selectedNumbers.length > 0) {
			messageInput.setVisibility(View.VISIBLE);
		}
		else {
			messageInput.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the open panel first, then the options layout, and only then leaves the
		// screen.
		if (findViewById(R.id.emo_pad_container).getVisibility() == View.VISIBLE) {
			findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
		}
		else if (showOptionsLayout.getVisibility() == View.VISIBLE) {
			showOptionsLayout.setVisibility(View.GONE);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public final Loader onCreateLoader(int id, Bundle args) {
		return new MessageCursorLoader(this, this);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// Releases the adapter's cursor when the loader's data goes away.
		messageAdapter.swapCursor(null);
	}

	/**
	 * Sends the file to the normalized contactNumber under "outgoingfile". When not registered,
	 * only a toast is shown.
	 */
	private void sendFile(String filePath) {
		if (SIPProvider.registered) {
			sendGroupAction("outgoingfile", imsManager.normalizeNumber(contactNumber),
					filePath);
		}
		else {
			Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onEmoClicked(int emoId) {
		// Appends the emoticon's text at the end of the input, whatever the cursor position, and
		// keeps the view's state.
		Emoticon emoticon = MessageTextFormatter.emoticons.get(emoId);
		messageInput.setTextKeepState(messageInput.getText() + emoticon.text);
	}

	@Override
	public final void onOptionClicked(int optionId) {

		/*
		 * Take a photo with the camera into a new file in the pictures directory
		 */
		if (optionId == 0) {
			// Option 0 creates the photo file before starting the camera, so the result handler
			// can send it and a cancel can delete it.
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			if (cameraIntent.resolveActivity(getPackageManager()) != null) {
				File photoFile = null;

				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
					// The timestamp in the file name is formatted in GMT. createTempFile then adds
					// its own digits before the ".jpg" suffix.
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					String imageFileName = "JPEG_" + sdf.format(new Date()) + "_";
					File storageDir;

					if (VersionUtils.hasPublicStorageDirectories()) {
						storageDir = Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

						if (!storageDir.exists()) {
							storageDir.mkdir();
						}
					}
					else {
						storageDir = new File(Environment.getExternalStorageDirectory(),
								"Pictures");

						if (!storageDir.exists()) {
							storageDir.mkdir();
						}
					}

					// The file exists on disk from here on, even if the capture is later
					// cancelled.
					photoFile = File.createTempFile(imageFileName, ".jpg", storageDir);

					capturedMediaPath = photoFile.getAbsolutePath();
				}
				catch (IOException e) {
					Log.e("MobileDialer", String.valueOf(e));
					photoFile = null;
				}

				// When the file could not be created, nothing is started and nothing is shown.
				if (photoFile != null) {
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					startActivityForResult(cameraIntent, 101);
				}
			}
		}

		// Capture and send video
		else if (optionId == 1) {
			Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

			if (videoCaptureIntent.resolveActivity(getPackageManager()) != null) {
				// The camera app picks the video's file, so a cancel has no file of this capture to
				// delete; the path of an earlier photo or video is cleared.
				capturedMediaPath = null;
				startActivityForResult(videoCaptureIntent, 103);
			}
		}

		// Directly pick a file and send it
		else if (optionId == 3) {
			Intent fileChooser = new Intent(this, FileChooserActivity.class);
			startActivityForResult(fileChooser, 102);
		}

		// Pick image and send it
		else if (optionId == 2) {
			Intent pickPhoto = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			try {
				startActivityForResult(pickPhoto, 104);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public final void onSoundRecorded(String audioPath) {
		if (audioPath != null) {
			Log.d("MobileDialer", "Audio file path " + audioPath);
			emoPadContainer.setVisibility(View.GONE);
			sendFile(audioPath);
		}
	}

	/**
	 * Despite the name, this carries every two-value outgoing action, as {data, data2}; e.g.
	 * "outgoingmessage" gets {number, text}.
	 */
	final void sendGroupAction(String action, String data, String data2) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(action, new String[] {data, data2 });
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Safe to call from any thread, since the update runs on the handler's thread.
	 */
	public final void postStatus(String statusMessage) {
		handler.post(new StatusUpdateRunnable(this, statusMessage));
	}

	public final void updateActiveIcon(boolean isActive) {
		// The active or inactive drawable follows the flag, and the change is posted to the UI
		// thread.
		int iconId = isActive ? R.drawable.active : R.drawable.inactive;

		handler.post(new ActiveIconRunnable(this, iconId));
	}

	/**
	 * Called on each onPrepareOptionsMenu, so every menu request flips the options layout.
	 */
	final void toggleOptions() {
		if (optionsLayout.getVisibility() == View.GONE) {
			optionsLayout.setVisibility(View.VISIBLE);
		}
		else {
			optionsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> addNumbers = data.getStringArrayListExtra("selectednumbers");
				// This local groupName hides the field of the same name inside this branch.
				String groupName = data.getStringExtra("groupname");

				// In a group the picked numbers are added as members. In a one-to-one chat this
				// screen finishes and reopens for a new group of the picks plus the current
				// contact, with create_group set.
				if (isGroup == true) {
					sendGroupAction("addgroupmember", groupId, ImageFileFactory.join(
							";", addNumbers.toArray(new String[addNumbers.size()])));
				}
				else {
					finish();
					addNumbers.add(contactNumber);
					Log.d("MobileDialer", "Selected numbers " + addNumbers);
					Intent sendMessageIntent = new Intent(SendMessageActivity.this, SendMessageActivity.class);
					sendMessageIntent.putExtra("selectednumbers", addNumbers.toArray(new String[addNumbers
							.size()]));
					sendMessageIntent.putExtra("groupname", groupName);
					sendMessageIntent.putExtra("create_group", true);
					startActivity(sendMessageIntent);
				}
			}
		}
		else if (requestCode == 1002) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> removeNumbers = data.getStringArrayListExtra("selectednumbers");
				sendGroupAction("removegroupmember", groupId, ImageFileFactory.join(
						";", removeNumbers.toArray(new String[removeNumbers.size()])));
			}
		}
		else if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				String phoneNumber = ContactNumberResolver.getInstance()
						.getPhoneNumber(getApplicationContext(), data.getData());

				if (phoneNumber != null) {
					Intent intent = new Intent(SendMessageActivity.this, SendMessageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					// Keeps only the digits, e.g. "+1 (555) 123-4567" becomes "15551234567".
					intent.putExtra("number", phoneNumber.replaceAll("\\D", ""));
					intent.putExtra("compose", composeText);
					startActivity(intent);
				}
				else {
					Toast.makeText(SendMessageActivity.this,
							R.string.no_number_found, Toast.LENGTH_LONG).show();
				}
			}
			else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(SendMessageActivity.this,
						R.string.no_contacts_selected, Toast.LENGTH_SHORT).show();
			}
		}
		else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				// Null here when no photo file was created for this capture. The media-scan
				// broadcast adds the photo to the gallery before it is sent.
				if (capturedMediaPath != null) {
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

					try {
						mediaScanIntent.setData(Uri.fromFile(new File(capturedMediaPath)));
						sendBroadcast(mediaScanIntent);
					}
					catch (Exception ex) {
						Log.e("MobileDialer", "Eexption in adding Image or video to gallery");
						ex.printStackTrace();
					}

					Log.d("MobileDialer", "On activity result ok for image capture");
					Log.d("MobileDialer", "Current photo path : " + capturedMediaPath);
					sendFile(capturedMediaPath);
				}
				else {
					Toast.makeText(SendMessageActivity.this,
							R.string.something_went_wrong, Toast.LENGTH_SHORT)
							.show();
				}
			}
			else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), R.string.image_capture_cancelled,
						Toast.LENGTH_SHORT).show();

				// delete the image file
				deleteMediaFile(capturedMediaPath);

				Log.d("MobileDialer", "Image capture canceled");
			}
		}
		else if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				// The picked file is sent, and its path is shown in a toast.
				String filePath = PathResolver.getPath(SendMessageActivity.this,
						data.getData());

				sendFile(filePath);
				Toast.makeText(SendMessageActivity.this, filePath, Toast.LENGTH_SHORT).show();
			}
			else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(SendMessageActivity.this,
						R.string.file_selection_cancelled, Toast.LENGTH_SHORT)
						.show();
			}
		}
		else if (requestCode == 103) {
			if (resultCode == RESULT_OK) {
				Log.d("MobileDialer", "On activity result ok for Video capture");
				// The video's file path is read from the returned Uri through the media store,
				// then sent.
				capturedMediaPath = getMediaPath(this, data.getData());
				Log.d("MobileDialer", "Current video path " + capturedMediaPath);

				sendFile(capturedMediaPath);
			}
			else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), R.string.video_capture_cancelled,
						Toast.LENGTH_SHORT).show();
				deleteMediaFile(capturedMediaPath);
				Log.d("MobileDialer", "Video capture canceled");
			}
		}
		else if (requestCode == 104) {
			if (resultCode == RESULT_OK) {
				Uri senduri = data.getData();
				Log.d("MobileDialer", "Uri " + senduri);
				String filePath = PathResolver.getPath(this, senduri);
				Log.d("MobileDialer", "File path " + filePath);

				// Null, empty or non-local paths are refused with a toast and are not sent.
				if (filePath == null || filePath.length() == 0 || !PathResolver.isLocal(filePath)) {
					Toast.makeText(this, R.string.selected_file_is_not_locally_stored, Toast.LENGTH_LONG).show();
				}
				else {
					sendFile(filePath);
				}
			}
			else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(SendMessageActivity.this, R.string.image_selection_cancelled, Toast.LENGTH_SHORT).show();
			}
		}

		// handle the result of the multiple contact picker:
		// the "Return Action" extra is "PickFromMultipleContactsForText"
		// and the extra "NumberPicked" holds the picked number
		if (data != null) {
			// This check runs after the request-code branches above, whatever the code was.
			if (data.hasExtra("Return Action")) {
				if (data.getStringExtra("Return Action").equals("PickFromMultipleContactsForText")) {
					String phoneNumber = data.getStringExtra("NumberPicked");
					Intent intent = new Intent(SendMessageActivity.this, SendMessageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent.putExtra("number", phoneNumber.replaceAll("\\D", ""));
					intent.putExtra("compose", composeText);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Flips the options layout, then lets the default menu preparation run.
		toggleOptions();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onDismiss() {
		// Starts the contact picker only when a pick was requested before the popup closed. The
		// flag is cleared so that the next dismissal does not start it again.
		if (pendingContactPick) {
			pendingContactPick = false;
			Intent contactPicker = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactPicker, 100);
		}
	}

	/**
	 * Returns the view's bounds in screen pixels, e.g. a 100×50 view at (10,200) gives
	 * (10,200,110,250). A null view, or a NullPointerException from getLocationOnScreen, yields
	 * null.
	 */
	public static Rect getViewScreenRect(View v) {
		Rect rect = null;
		int pos[] = new int[2];

		if (v != null) {
			try {
				v.getLocationOnScreen(pos);
			}
			catch (NullPointerException e) {
				return rect;
			}
			rect = new Rect();
			rect.left = pos[0];
			rect.top = pos[1];
			rect.right = rect.left + v.getWidth();
			rect.bottom = rect.top + v.getHeight();
		}

		return rect;
	}

	private static boolean isAppPrivateFile(Context context, String path) {
		try {
			String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Canonical paths resolve ".." and links before comparing. Adding the separator keeps
			// a sibling like "/data/data/xy" from matching "/data/data/x". An IOException counts
			// as private, so the file is refused.
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		}
		catch (IOException e) {
			return true;
		}
	}

	private static void deleteMediaFile(String mediaPath) {
		// A null path is ignored, and the result of delete is not checked.
		if (null != mediaPath) {
			try {
				new File(mediaPath).delete();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Queries the media store's DATA column for the Uri and returns its value from the first row.
	 * The cursor is closed in every case.
	 */
	private static String getMediaPath(Context context, Uri uri) {
		Cursor cursor = null;

		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(columnIndex);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
