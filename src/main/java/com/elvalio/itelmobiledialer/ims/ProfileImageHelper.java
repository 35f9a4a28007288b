package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.signalling.FileTransfer;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Loads the profile picture, and uploads the user's profile picture to the picture
 * server: an HTTP POST of the JPEG with username and password as query parameters. The result is
 * broadcast locally as "uploadComplete" with "success".
 */
public final class ProfileImageHelper {
    final Context context;

    ProfileImageHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Decodes the file at path, subsampled for a reqH x reqW view (0 means no limit); null if missing. */
    static Bitmap decodeBitmap(String path, int reqH, int reqW) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (reqH > 0 && reqW > 0 && options.outHeight / (options.inSampleSize * 2) >= reqH && options.outWidth / (options.inSampleSize * 2) >= reqW)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The contact's downloaded profile picture, else its phone-book photo. */
    static Bitmap loadContactImage(Context context, String number, int w, int h) {
        Bitmap picture = decodeBitmap(getProfileImageFile(context, number).getAbsolutePath(), h, w);
        return picture != null ? picture : ContactUtils.getContactPhoto(context, number);
    }

    /** Downloads the picture of number (null: the user's own) from the picture server; a contact's hash is then stored. */
    public static void downloadPicture(Context context, String number, String hash) {
        String user = number != null ? number : context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("username", "");
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(SIPProvider.getInstance().profilePictureBaseUrl + "/"
                    + URLEncoder.encode(user, "UTF-8")).openConnection();
            if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
                FileTransfer.copy(http.getInputStream(), new FileOutputStream(getProfileImageFile(context, number)));
                if (number != null)
                    ImsManager.getInstance(context).setProfilePicHash(number, hash);
            }
            http.disconnect();
        } catch (IOException e) {
            Log.e("MobileDialer", "picture download", e);
        }
    }

    /** Where the picture of number is kept; null means the user's own profile picture. */
    static File getProfileImageFile(Context context, String number) {
        return new File(context.getFilesDir(), (number == null ? "profile" : number) + ".jpg");
    }

    /** Uploads filePath in the background; on success keeps it as the profile picture and shows it in target. */
    final void uploadProfileImage(final String serverUrl, final ImageView target, final String username,
                                  final String password, final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection http = (HttpURLConnection) new URL(serverUrl + "?username="
                            + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).openConnection();
                    http.setDoOutput(true);
                    http.setRequestMethod("POST");
                    http.setRequestProperty("Content-Type", "image/jpeg");
                    OutputStream out = http.getOutputStream();
                    FileTransfer.copy(new FileInputStream(filePath), out);
                    ok = http.getResponseCode() == HttpURLConnection.HTTP_OK;
                    http.disconnect();
                    if (ok)
                        FileTransfer.copy(new FileInputStream(filePath), new FileOutputStream(getProfileImageFile(context, null)));
                } catch (IOException e) {
                    ok = false;
                }
                final boolean success = ok;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success)
                            target.setImageBitmap(decodeBitmap(filePath, target.getHeight(), target.getWidth()));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uploadComplete").putExtra("success", success));
                    }
                });
            }
        }).start();
    }
}
