/*
 * Lets the user choose a presence state, edit a status note and change the profile picture.
 * onCreateView reads the saved state and note from the "MobileDialer" preferences, ticks the
 * matching check and shows the current picture. It also registers an UploadCompleteReceiver for
 * "uploadComplete" broadcasts. Tapping a state runs selectStatus and then saveStatus, which writes
 * both preferences and sends a broadcast, while tapping the note opens an edit dialog. A picture
 * change starts in showImageSourceChooser and ends in onActivityResult, which resolves the chosen
 * file and hands it to ProfileImageHelper for upload; the two share imageUri.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.PathResolver;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.ImageFileHelper;
import com.elvalio.itelmobiledialer.util.MessageTextFormatter;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StatusChangeFragment extends Fragment implements
        View.OnClickListener {
    private ViewGroup rootView = null;
    /**
     * The value written to presence_status; selectStatus sets it to "available", "busy", "away" or
     * "closed".
     */
    private String presenceStatus = "";
    private String presenceNote = "";
    TextView statusTextView;
    private ImageView ownerImage;

    private String username;

    private String password;

    private TextView currentStateTextView;

    /**
     * The check that selectStatus last turned on. It is null until the first selection, so the
     * first call always toggles.
     */
    private CheckedTextView selectedCheck = null;

    private CheckedTextView availableCheck;

    private CheckedTextView busyCheck;

    private CheckedTextView awayCheck;

    private CheckedTextView offlineCheck;

    private SharedPreferences prefs;

    private LinearLayout statusLayout;

    /**
     * Path of the image resolved in onActivityResult for upload.
     */
    private String filePath;

    /**
     * Camera target file set by showImageSourceChooser. onActivityResult uses it to recognise a
     * camera result and deletes its file after a gallery pick or a cancel.
     */
    Uri imageUri;

    /**
     * Created with the fragment and registered each time a view is created.
     */
    private BroadcastReceiver uploadReceiver = new UploadCompleteReceiver(this);

    // Offers the camera apps and the gallery as sources for a new profile picture.
    static void showImageSourceChooser(StatusChangeFragment fragment) {
        // If creating the file fails, imageUri keeps its previous value (null on first use), and
        // with null the chooser offers the gallery alone.
        try {
            fragment.imageUri = Uri.fromFile(ImageFileHelper.createImageFile());
        } catch (IOException e) {
            Log.e("ImageUpload", "Expetion creating Image File " + e);
            e.printStackTrace();
        }

        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Adds one explicit intent per installed camera app, shown next to the gallery picker in
        // one chooser. Without a target file no camera is offered.
        if (fragment.imageUri != null) {
            for (ResolveInfo info : fragment.getActivity().getPackageManager()
                    .queryIntentActivities(captureIntent, 0)) {
                String packageName = info.activityInfo.packageName;
                Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(info.activityInfo.packageName,
                        info.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
                cameraIntents.add(intent);
            }
        }

        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // The gallery GET_CONTENT intent is the chooser's main target and the camera intents are
        // extra initial entries. Request code 100 is the one onActivityResult checks.
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                cameraIntents.toArray(new Parcelable[0]));
        fragment.startActivityForResult(chooserIntent, 100);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                  ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent view.
        rootView = (ViewGroup) inflater.inflate(
                R.layout.ims_status_change_new_layout, null);
        prefs = getActivity().getSharedPreferences(
                "MobileDialer", Context.MODE_PRIVATE);

        // The stored credentials are read once here and later passed to the upload. Each is an
        // empty string when not saved.
        username = prefs.getString("username", ""); //$NON-NLS-1$
        password = prefs.getString("password", ""); //$NON-NLS-1$

        statusTextView = (TextView) rootView
                .findViewById(R.id.ims_status_textview);
        currentStateTextView = (TextView) rootView
                .findViewById(R.id.ims_status_current_state);
        presenceStatus = prefs.getString("presence_status", "available"); //$NON-NLS-1$ //$NON-NLS-2$

        availableCheck = (CheckedTextView) rootView
                .findViewById(R.id.ims_status_available_chek);
        availableCheck.setOnClickListener(this);
        busyCheck = (CheckedTextView) rootView
                .findViewById(R.id.ims_status_busy_chek);
        busyCheck.setOnClickListener(this);

        awayCheck = (CheckedTextView) rootView
                .findViewById(R.id.ims_status_away_chek);
        awayCheck.setOnClickListener(this);

        offlineCheck = (CheckedTextView) rootView
                .findViewById(R.id.ims_status_offline_chek);
        offlineCheck.setOnClickListener(this);

        // Only these four values select a check. Any other stored value leaves all four checks
        // unticked and the current-state text unset.
        if (presenceStatus.equals("available")) { //$NON-NLS-1$
            selectStatus(R.id.ims_status_available_chek);
        } else if (presenceStatus.equals("busy")) { //$NON-NLS-1$
            selectStatus(R.id.ims_status_busy_chek);
        } else if (presenceStatus.equals("away")) { //$NON-NLS-1$
            selectStatus(R.id.ims_status_away_chek);
        } else if (presenceStatus.equals("closed")) { //$NON-NLS-1$
            selectStatus(R.id.ims_status_offline_chek);
        }

        statusLayout = (LinearLayout) rootView
                .findViewById(R.id.ims_status_layout);
        statusLayout.setOnClickListener(this);
        statusTextView.setText(MessageTextFormatter
                .format(getActivity(),
                        prefs.getString("presence_note", ""))); //$NON-NLS-1$ //$NON-NLS-2$

        ownerImage = (ImageView) rootView.findViewById(R.id.ownerImage);
        // Tries the saved profile image file first, then the owner's contact photo, then a
        // placeholder. The view is not laid out yet, so its height and width are 0 at this point.
        Bitmap bitmap = ProfileImageHelper.decodeBitmap(
                ProfileImageHelper.getProfileImageFile(getActivity(), null).getAbsolutePath(),
                ownerImage.getHeight(), ownerImage.getWidth());
        if (bitmap != null) {
            ownerImage.setImageBitmap(bitmap);
        } else {
            Uri uri = ContactUtils.getOwnerPhotoUri(getActivity());
            if (uri != null) {
                ownerImage.setImageURI(uri);
            } else {
                ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
            }
        }

        ImageView uploadImage = (ImageView) rootView
                .findViewById(R.id.upload_image);

        String profilePictureBaseUrl = SIPProvider.getInstance().profilePictureBaseUrl;
        // With an empty base URL the upload button is hidden, though its click listener is still
        // attached.
        if (profilePictureBaseUrl.isEmpty()) {
            uploadImage.setVisibility(View.GONE);
        }

        uploadImage.setOnClickListener(new UploadClickListener(this));

        // Registered here and unregistered in onDestroyView(). The two calls must stay paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                uploadReceiver,
                new IntentFilter("uploadComplete"));

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onDestroyView();
    }

    /**
     * Reads the note back from statusTextView, so a caller that edits the note must set that text
     * first. commit writes the preferences synchronously before the broadcast goes out, and then
     * the shown text is reformatted in place.
     */
    public final void saveStatus() {
        SharedPreferences.Editor edit = prefs.edit();
        presenceNote = statusTextView.getText().toString();
        edit.putString("presence_note", presenceNote); //$NON-NLS-1$
        edit.putString("presence_status", presenceStatus); //$NON-NLS-1$
        edit.commit();
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent"); //$NON-NLS-1$
        // The extra's value is an empty array; only its key is meaningful here.
        intent.putExtra("changestatus", new String[]{}); //$NON-NLS-1$
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        statusTextView.setTextKeepState(MessageTextFormatter.format(
                getActivity(), presenceNote));
        Toast.makeText(getActivity(), R.string.status_posted,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onClick(View v) {
        // The note row opens an edit dialog. Every other view that uses this listener is one of
        // the four state checks, which select and save at once.
        switch (v.getId()) {
            case R.id.ims_status_layout:
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        getActivity());
                alert.setTitle(R.string.set_status);
                EditText input = new EditText(getActivity());
                input.setText(statusTextView.getText().toString());
                // The note is capped at 500 characters, and the caret is placed at the end of the
                // current text.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                input.setSelection(input.getText().toString().length());
                alert.setView(input);
                // Both dialog listeners receive this fragment, and the OK listener also receives
                // the input field.
                alert.setPositiveButton(R.string.ok_button,
                        new SaveStatusListener(this, input));
                alert.setNegativeButton(R.string.cancel,
                        new CancelStatusListener(this));
                alert.create().show();
                break;
            default:
                selectStatus(v.getId());
                saveStatus();
                break;
        }
    }

    /**
     * Maps a view id to its check, status value and presence icon, unticks the other checks and
     * ticks the chosen one, then shows its label and icon in currentStateTextView. Unknown ids
     * return before anything changes. For example, after busy, selecting away unticks busy, ticks
     * away and sets presenceStatus to "away".
     */
    private void selectStatus(int id) {
        CheckedTextView check = null;
        int stateIcon = 0;
        CheckedTextView checks[] = new CheckedTextView[]{availableCheck,
                busyCheck, awayCheck, offlineCheck};

        switch (id) {
            case R.id.ims_status_available_chek:
                check = availableCheck;
                presenceStatus = "available"; //$NON-NLS-1$
                stateIcon = android.R.drawable.presence_online;
                break;
            case R.id.ims_status_busy_chek:
                check = busyCheck;
                presenceStatus = "busy"; //$NON-NLS-1$
                stateIcon = android.R.drawable.presence_busy;
                break;
            case R.id.ims_status_away_chek:
                check = awayCheck;
                presenceStatus = "away"; //$NON-NLS-1$
                stateIcon = android.R.drawable.presence_away;
                break;
            case R.id.ims_status_offline_chek:
                check = offlineCheck;
                presenceStatus = "closed"; //$NON-NLS-1$
                stateIcon = android.R.drawable.presence_offline;
                break;
            default:
                return;
        }

        // Only other checks that are currently ticked are toggled, so those checks end up unticked
        // whatever their earlier state.
        for (int i = 0; i < 4; i++) {
            CheckedTextView other = checks[i];
            if (other != check && check.getId() != other.getId()
                    && other.isChecked())
                checks[i].toggle();
        }

        // toggle flips the state rather than setting it, so this guard keeps a second selection of
        // the current state from unticking it.
        if (selectedCheck != check) {
            check.toggle();
            selectedCheck = check;
        }

        currentStateTextView.setText(check.getText().toString());
        currentStateTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                stateIcon, 0);
    }

    @Override
    public final void onPause() {
        super.onPause();
        InputMethodManager inputMgr = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through statusTextView's window token when the fragment pauses.
        inputMgr.hideSoftInputFromWindow(statusTextView.getWindowToken(), 0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Matches the request code used in showImageSourceChooser. Result codes other than OK and
        // CANCELED do nothing.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("ImageUpload", "On activity result");
                boolean isCamera;

                // A null result, the IMAGE_CAPTURE action, or no action with no other image than
                // imageUri means a camera took the photo into imageUri. Any other result comes from
                // the gallery.
                if (data == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();

                    if (action == null) {
                        isCamera = data.getData() == null || data.getData().equals(imageUri);
                    } else {
                        isCamera = action
                                .equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                Uri selectedImageUri;

                if (isCamera) {
                    selectedImageUri = imageUri;
                } else {
                    // After a gallery pick, the camera target file prepared for the chooser is
                    // deleted.
                    selectedImageUri = (data == null ? null : data.getData());
                    String filePath = PathResolver
                            .getPath(getActivity(), imageUri);
                    deleteFile(filePath);
                }
                Log.d("ImageUpload", "Image uri " + selectedImageUri);
                if (selectedImageUri != null) {
                    // The image has to resolve to an existing local file, because the upload takes
                    // a path. Content that does not resolve shows the could-not-be-resolved toast
                    // instead.
                    filePath = PathResolver.getPath(getActivity(), selectedImageUri);
                    File myFile = filePath != null ? new File(filePath) : null;
                    if (filePath != null && myFile.exists()) {
                        ProfileImageHelper loader = new ProfileImageHelper(
                                getActivity());
                        // Uploads to the SIP provider's profile picture URL with the stored
                        // credentials, and hands ownerImage to the helper along with the path.
                        String serverAddress = SIPProvider.getInstance().profilePictureBaseUrl.toString();
                        loader.uploadProfileImage(serverAddress, this.ownerImage, username,
                                password, filePath);
                    } else {
                        Toast.makeText(
                                getActivity(),
                                R.string.selected_file_path_could_not_be_resolved,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(),
                            R.string.no_image_was_selected, Toast.LENGTH_SHORT)
                            .show();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), R.string.no_image_was_selected,
                        Toast.LENGTH_SHORT).show();
                // A cancel also deletes the camera target file. This local filePath shadows the
                // field, which keeps the last resolved path.
                String filePath = PathResolver
                        .getPath(getActivity(), imageUri);
                deleteFile(filePath);

            }
        }
    }

    /**
     * Returns whether the file was deleted. Callers ignore the result. A null path (no camera
     * target file) deletes nothing.
     */
    private static boolean deleteFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        File myFile = new File(filePath);
        return myFile.delete();
    }

}
