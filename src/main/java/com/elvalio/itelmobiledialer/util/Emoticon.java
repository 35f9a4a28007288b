package com.elvalio.itelmobiledialer.util;

/**
 * One emoticon: the text typed in a message and the image shown for it.
 */
public final class Emoticon {
    public final String text;
    public final int drawableId;

    Emoticon(String text, int drawableId) {
        this.text = text;
        this.drawableId = drawableId;
    }
}
