/*
 * CursorAdapter that renders each chat row of SendMessageActivity, taking sizes, display names,
 * the thumbnail loader and placeholders from that activity. bindView picks alignment and colour
 * from messagetype, adds delivery text to outgoing rows, and shows a thumbnail or icon for content
 * starting with [file]:. Each bubble carries its cursor position as tag, so onLongClick can move
 * the cursor back to that row, store its id and content in SendMessageActivity's static fields and
 * show the options popup beside the bubble.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.MessageTextFormatter;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * Chat bubbles of SendMessageActivity: outgoing on the right with their delivery state, incoming
 * on the left (with the sender in groups), group events centred. "[file]:<path>" messages show a
 * thumbnail or file icon that opens the file. A long press opens the message options popup.
 */
final class ImsChatFragment extends android.support.v4.widget.CursorAdapter implements View.OnLongClickListener {
    final SendMessageActivity activity;
    final Context context;

    ImsChatFragment(SendMessageActivity activity) {
        // Starts without a cursor and with auto-requery off; the cursor is supplied later.
        super(activity, null, false);
        this.activity = activity;
        this.context = activity;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.ims_chat_row, parent, false);
        ((TextView) view.findViewById(R.id.chat_text)).setMaxWidth(activity.maxBubbleWidth);
        ImageView thumb = (ImageView) view.findViewById(R.id.chat_thumb);
        thumb.setLayoutParams(new LinearLayout.LayoutParams(activity.thumbSize, activity.thumbSize));
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
        String sender = cursor.getString(cursor.getColumnIndex("number"));
        int type = cursor.getInt(cursor.getColumnIndex("messagetype"));
        int status = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        LinearLayout row = (LinearLayout) view;
        View bubble = view.findViewById(R.id.chat_bubble);
        TextView senderView = (TextView) view.findViewById(R.id.chat_sender);
        TextView text = (TextView) view.findViewById(R.id.chat_text);
        ImageView thumb = (ImageView) view.findViewById(R.id.chat_thumb);
        TextView info = (TextView) view.findViewById(R.id.chat_info);

        // Type 0 goes right, 2 centred, any other value left; the colour follows the same split,
        // with event rows transparent.
        row.setGravity(type == 0 ? Gravity.RIGHT : type == 2 ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
        bubble.setBackgroundColor(type == 0 ? Color.rgb(220, 248, 198) : type == 2 ? Color.TRANSPARENT : Color.rgb(235, 235, 235));
        Object name = activity.displayNames.get(sender);
        // The sender line appears only in group chats and only on type 1 rows; it falls back to
        // the raw number when displayNames has no entry.
        senderView.setVisibility(SendMessageActivity.isGroup && type == 1 ? View.VISIBLE : View.GONE);
        senderView.setText(name != null ? name.toString() : sender);

        String time = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(date));
        // Status 200 reads delivered, 404 failed, and any other value reads sending, e.g. status
        // 500 shows the sending text.
        if (type == 0)
            time += "  " + context.getString(status == 200 ? R.string.message_delivered
                    : status == 404 ? R.string.message_failed : R.string.message_sending);
        info.setText(time);

        // The prefix [file]: is seven characters, so substring(7) leaves the path, e.g.
        // [file]:/sdcard/a.jpg gives /sdcard/a.jpg.
        if (content.startsWith("[file]:")) {
            String path = content.substring(7);
            String mime = mimeType(path);
            text.setText(new File(path).getName());
            text.setOnClickListener(new AttachmentTapListener(this, path));
            thumb.setVisibility(View.VISIBLE);
            thumb.setOnClickListener(new AttachmentClickListener(this, path));
            // Image and video files get a loaded thumbnail, audio the audio placeholder, and any
            // other or unknown type, including a null mime, the file placeholder.
            if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/")))
                activity.thumbLoader.loadImage(path, thumb);
            else
                thumb.setImageBitmap(mime != null && mime.startsWith("audio/") ? activity.placeholderAudio : activity.placeholderFile);
        } else {
            text.setText(MessageTextFormatter.format(context, content));
            // Listener and thumbnail are cleared because a recycled row may have shown an
            // attachment before.
            text.setOnClickListener(null);
            thumb.setVisibility(View.GONE);
        }
        // The position tag lets onLongClick find this row's message even though the view is reused
        // for other rows.
        bubble.setTag(cursor.getPosition());
        bubble.setOnLongClickListener(this);
    }

    @Override
    public final boolean onLongClick(View v) {
        Cursor cursor = getCursor();
        // Returns false without a popup when the stored position is no longer in the cursor.
        if (!cursor.moveToPosition((Integer) v.getTag()))
            return false;
        // The chosen message's id and content replace any earlier values in SendMessageActivity's
        // static fields.
        SendMessageActivity.lastMessageId = cursor.getLong(cursor.getColumnIndex("_id"));
        SendMessageActivity.composeText = cursor.getString(cursor.getColumnIndex("messagecontent"));
        Rect rect = SendMessageActivity.getViewScreenRect(v);
        activity.anchorRect = rect;
        // The popup goes right of and below the bubble by the activity's offsets, each axis
        // clamped to at least popupMargin, e.g. right 10, offset 5 and margin 20 give x 20.
        activity.optionsPopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, Math.max(activity.popupMargin,
                rect.right + activity.popupOffsetX), Math.max(activity.popupMargin, rect.top + activity.popupOffsetY));
        return true;
    }

    /** Opens the file in an app that can show its type. */
    final void openFile(File file) {
        try {
            // A RuntimeException, such as no activity handling the intent, ends in a short toast
            // instead of a crash.
            context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mimeType(file.getPath())));
        } catch (RuntimeException e) {
            Toast.makeText(context, R.string.no_app_to_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    private static String mimeType(String path) {
        // The extension is lower-cased before lookup so JPG matches jpg; an unknown extension
        // yields null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase());
    }
}
