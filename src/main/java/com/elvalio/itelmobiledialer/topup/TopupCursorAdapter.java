package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A list over a log cursor with a header row before each day's rows. ordering names the cursor's
 * date column (ms), which the rows are sorted by. headers maps a header's adapter position to its
 * day text; sectionOffsets gives, per adapter position, the number of headers up to it, so a row
 * at position p is cursor row p - sectionOffsets.get(p). Subclasses write getView.
 */
public abstract class TopupCursorAdapter extends BaseAdapter {
    protected Cursor cursor;
    protected ArrayList sectionOffsets = new ArrayList();
    protected HashMap headers = new HashMap();

    public TopupCursorAdapter(Cursor cursor, String ordering) {
        this.cursor = cursor;
        int column = cursor.getColumnIndex(ordering);
        String lastDay = null;
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            String day = DateFormat.getDateInstance().format(new Date(cursor.getLong(column)));
            if (!day.equals(lastDay)) {
                headers.put(sectionOffsets.size(), day);
                sectionOffsets.add(headers.size());
                lastDay = day;
            }
            sectionOffsets.add(headers.size());
        }
    }

    @Override
    public int getCount() {
        return sectionOffsets.size();
    }

    /** A header's day text; null for a log row. */
    @Override
    public Object getItem(int position) {
        return headers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /** 0 for a log row, 1 for a day header. */
    @Override
    public int getItemViewType(int position) {
        return headers.containsKey(position) ? 1 : 0;
    }
}
