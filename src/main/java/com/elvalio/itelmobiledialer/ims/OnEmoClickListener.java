package com.elvalio.itelmobiledialer.ims;

/**
 * Host of EmoPadFragment: told the index of the emoticon tapped in MessageTextFormatter.emoticons.
 */
interface OnEmoClickListener {
    void onEmoClicked(int emoId);
}
