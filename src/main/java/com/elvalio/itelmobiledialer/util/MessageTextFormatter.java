/*
 * format wraps the text in a SpannableStringBuilder. For each emoticon in list order, it lays an
 * ImageSpan over every occurrence of the emoticon's code. The characters themselves are kept, so
 * the text value still contains the codes.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.Arrays;
import java.util.List;

/**
 * Shows message text with its emoticon codes drawn as images.
 */
public final class MessageTextFormatter {
    public static final List<Emoticon> emoticons = Arrays.asList(
            new Emoticon(":)", R.drawable.emo_smile), new Emoticon(":(", R.drawable.emo_sad),
            new Emoticon(":D", R.drawable.emo_laugh), new Emoticon(";)", R.drawable.emo_wink),
            new Emoticon(":P", R.drawable.emo_tongue), new Emoticon(":O", R.drawable.emo_surprised),
            new Emoticon(":'(", R.drawable.emo_cry), new Emoticon("<3", R.drawable.emo_heart));

    private MessageTextFormatter() {
    }

    public static CharSequence format(Context context, String text) {
        // Null text gives an empty result.
        SpannableStringBuilder result = new SpannableStringBuilder(text == null ? "" : text);
        for (Emoticon emo : emoticons) {
            // The search resumes at the end of the previous match, so ":):)" gets two spans.
            // Calling toString on each step finds the same positions every time, because spans
            // never change the characters.
            for (int i = result.toString().indexOf(emo.text); i >= 0; i = result.toString().indexOf(emo.text, i + emo.text.length()))
                result.setSpan(new ImageSpan(context, emo.drawableId), i, i + emo.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
