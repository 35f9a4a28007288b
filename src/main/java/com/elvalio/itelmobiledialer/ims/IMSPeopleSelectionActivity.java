/*
 * Builds a checkable list of numbers, hands it to PeopleSelectionAdapter as a cursor, and returns
 * the ticked numbers when done is tapped. The list comes from ImsManager's numbers unless the
 * caller passes members, in which case those numbers are wrapped in an in-memory cursor. A contact
 * image loader with its own cache named people serves the row photos, with a no-image placeholder.
 * The group name field is shown only when the caller asks for it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.ContactImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheParams;
import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.HashSet;

/**
 * Picks numbers to message: the known IMS numbers, or the "members" extra when given. Done
 * returns "selectednumbers" (ArrayList) and, with "showgroupname", the typed "groupname".
 */
public class IMSPeopleSelectionActivity extends FragmentActivity implements View.OnClickListener {
    /** Numbers whose picture changed; their next bind reloads the photo. */
    static final HashSet<String> changedPhotoNumbers = new HashSet<String>();
    ContactImageLoader imageLoader;
    PeopleSelectionAdapter adapter;
    EditText groupNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_people_selection);
        imageLoader = new ContactImageLoader(this);
        imageLoader.setPlaceholderBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image));
        imageLoader.initImageCache(getSupportFragmentManager(), new ImageCacheParams(this, "people"));
        groupNameText = (EditText) findViewById(R.id.group_name);
        groupNameText.setVisibility(getIntent().getBooleanExtra("showgroupname", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.people_selection_done).setOnClickListener(this);
        adapter = new PeopleSelectionAdapter(this);
        ((ListView) findViewById(R.id.people_list)).setAdapter(adapter);
        String[] members = getIntent().getStringArrayExtra("members");
        ImsManager ims = ImsManager.getInstance(this);
        Cursor cursor = ims.getNumbers(null);
        if (members != null) {
            // Each member row holds the array index as _id, the number, a null name, the stored
            // presence state and an empty note, so members {a, b} become rows with ids 0 and 1.
            MatrixCursor memberCursor = new MatrixCursor(new String[]{"_id", "number", "name", "presencestate", "presencenote"});
            for (int i = 0; i < members.length; i++)
                memberCursor.addRow(new Object[]{i, members[i], null, ims.getPresenceState(members[i]), ""});
            // The store cursor is not used when members are given, so it is closed before being
            // replaced.
            cursor.close();
            cursor = memberCursor;
        }
        adapter.changeCursor(cursor);
    }

    @Override
    public void onClick(View v) {
        // groupname is added whether or not the name field was shown.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectednumbers", adapter.getSelected())
                .putExtra("groupname", groupNameText.getText().toString()));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Detaches the cursor handed over in onCreate before the activity goes away.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
