package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/** Loads contact photos into ImageViews; the data is a contact id (Long) or a phone number. */
public final class ContactImageLoader extends ImageWorker {
    private final Context context;

    public ContactImageLoader(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        return data instanceof Long ? ContactUtils.getContactPhoto(context, (Long) data)
                : ContactUtils.getContactPhoto(context, String.valueOf(data));
    }
}
