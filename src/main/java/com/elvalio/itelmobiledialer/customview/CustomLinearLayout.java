/*
 * Builds and draws an alphabet side index. The two static builders turn sorted rows from a Cursor
 * or a list of strings into entries of {label, first index, last index}. loadSideIndex lays the
 * labels out as equally weighted TextViews, thinning them to fit the height. The list given to
 * loadSideIndex is kept in indexList and redrawn by onSizeChanged, so a list loaded before layout
 * appears once the view has a height.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.ArrayList;

public class CustomLinearLayout extends LinearLayout {

    private volatile int measuredWidth = 0, measuredHeight = 0;

    private Handler handler = null;

    /**
     * Last list passed to loadSideIndex, kept so a resize can redraw it.
     */
    private ArrayList indexList = new ArrayList();

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Records the size parts of the specs; super.onMeasure below then measures the children
        // and sets the dimensions that are used.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Redraws the stored index at the new height, which getHeight already returns here.
        loadSideIndex(indexList);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Each entry is an Object[] whose first element is the label. While the height is 0 the list
     * is only stored, and onSizeChanged draws it.
     */
    public final void loadSideIndex(ArrayList in_IndexList) {

        Log.v("In method", "Load Side Index");

        Object[] indexObj = null;
        int heightHolder = this.getHeight();
        Log.d("Side Index Height", String.valueOf(heightHolder));
        indexList = in_IndexList;
        // At height 0, before layout, nothing is drawn; onSizeChanged calls back once the size is
        // known.
        if (heightHolder > 0) {
            this.removeAllViews();

            Log.d("Index List Size", "" + indexList.size());
            int entryCount = indexList.size();
            Log.d("Index List Size", "Index List Size : " + entryCount);
            if (entryCount > 0) {
                // temporary holder for the index text.
                String label = "";
                // Determining the count to index and find the minimum count to
                // index.
                int maxNum = this.getHeight() / 20;
                // One label is allowed per 20 px of height, and the count is halved until it fits:
                // 26 entries at height 300 give maxNum 15, so labelCount drops to 13.
                int labelCount = entryCount;
                while (labelCount > maxNum) {
                    labelCount = labelCount / 2;
                }
                // A height under 20 makes maxNum 0, so the halving reaches 0 and no labels are
                // added.
                if (labelCount > 0) {
                    // A fractional step, so at most labelCount labels are shown; (int) div - 1 is the
                    // zero-based entry.
                    double incr = ((double) entryCount / labelCount);
                    double div = 1;
                    TextView txtIndex;
                    // With 26 entries and 13 labels, incr is 2.0, so div runs 1, 3, ... 25 and
                    // entries 0, 2, ... 24 are shown.
                    while (div <= entryCount) {
                        indexObj = (Object[]) (indexList.get((int) div - 1));
                        label = indexObj[0].toString();

                        txtIndex = new TextView(this.getContext());
                        txtIndex.setText(label);
                        txtIndex.setGravity(Gravity.CENTER);

                        txtIndex.setTextSize(12);
                        txtIndex.setTextColor(this.getResources().getColor(R.color.sidebar_text_color));

                        txtIndex.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT, 1));
                        this.addView(txtIndex);
                        div = div + incr;
                    }
                }
            }
        }
    }

    /**
     * Groups rows by first character, ignoring case, and puts every row that starts with a digit
     * under "#". A group closes when a new first character appears, giving {upper-case label,
     * first row, last row} with zero-based rows: Ann, Bob, Bea give {A,0,0} and {B,1,2}.
     */
    public static ArrayList buildIndexFromCursor(Cursor c, String columnName) {
        ArrayList itemList = new ArrayList();
        String alphabet = "";
        String currentAlphabet = "";
        c.moveToFirst();
        int columnIndex = c.getColumnIndex(columnName);
        Log.d("column Index", String.valueOf(columnIndex));
        int previousLastIndex = 0;
        int dataLength = 0;
        if (c.moveToFirst()) {
            do {
                // dataLength is the one-based number of the current row, so previousLastIndex - 1
                // is the closing group's first row and dataLength - 2 is its last row.
                dataLength++;
                String value = c.getString(columnIndex);
                if (value == null || value.length() == 0) {
                    // A null or empty value ends the scan, but the final entry still runs to the
                    // cursor's last row.
                    break;
                }
                currentAlphabet = value.substring(0, 1);

                if (currentAlphabet.charAt(0) >= '0' && currentAlphabet.charAt(0) <= '9') {
                    if (!"#".equalsIgnoreCase(alphabet)) {
                        Object[] objs = new Object[]{"#", previousLastIndex - 1, (dataLength - 1) - 1};
                        alphabet = "#";
                        previousLastIndex = dataLength;
                        itemList.add(objs);
                    }
                } else {
                    if (!currentAlphabet.equalsIgnoreCase(alphabet)) {
                        Object[] objs = new Object[]{alphabet.toUpperCase(), previousLastIndex - 1, (dataLength - 1) - 1};
                        alphabet = currentAlphabet;
                        previousLastIndex = (dataLength - 1) + 1;
                        itemList.add(objs);
                    }
                }

            } while (c.moveToNext());
        }
        // Closes the open group; on an empty cursor this is the placeholder {"", -1, -1}.
        Object[] objs = new Object[]{alphabet.toUpperCase(), previousLastIndex - 1, (c.getCount() - 1)};
        itemList.add(objs);
        if (itemList.size() > 0) {
            // The first entry always belongs to the empty starting label, so it is dropped.
            itemList.remove(0);
        }
        return itemList;
    }

    /**
     * Same grouping over a list of non-empty Strings, without the "#" group for digits; i is
     * zero-based, so each closed group runs from the index where it began to i - 1.
     */
    public static ArrayList buildIndexFromList(ArrayList itemList) {
        ArrayList indexedList = new ArrayList();
        String alphabet = "";
        String currentAlphabet = "";
        int previousLastIndex = 0;
        int dataLength = 0;
        for (int i = 0; i < itemList.size(); i++) {
            dataLength = i;
            currentAlphabet = ((String) itemList.get(i)).substring(0, 1);
            if (!currentAlphabet.equalsIgnoreCase(alphabet)) {
                Object[] objs = new Object[]{alphabet.toUpperCase(), (previousLastIndex - 1), (dataLength - 1)};
                alphabet = currentAlphabet;
                previousLastIndex = dataLength + 1;
                indexedList.add(objs);
            }
        }
        // Closes the last group at the final index; an empty list yields only the placeholder,
        // which is then removed.
        Object[] objs = new Object[]{alphabet.toUpperCase(), (previousLastIndex - 1), (itemList.size() - 1)};
        indexedList.add(objs);
        if (indexedList.size() > 0) {
            indexedList.remove(0);
        }
        return indexedList;
    }
}
