package com.elvalio.itelmobiledialer.signalling;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Files in chat messages go through the upload server next to the picture server ("file" beside
 * profilePictureBaseUrl): POST file?username=&password=&name= answers the file's URL, which the
 * MESSAGE carries as "[file]:URL"; the receiver downloads it into Received/ on external storage.
 */
public final class FileTransfer {
    private FileTransfer() {
    }

    /** Uploads the file; its URL, or null when it failed. */
    static String upload(SIPProvider provider, String path) {
        try {
            File file = new File(path);
            HttpURLConnection http = (HttpURLConnection) new URL(new URL(provider.profilePictureBaseUrl), "file?username="
                    + URLEncoder.encode(provider.username, "UTF-8") + "&password=" + URLEncoder.encode(provider.password, "UTF-8")
                    + "&name=" + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
            http.setDoOutput(true);
            copy(new FileInputStream(file), http.getOutputStream());
            String url = http.getResponseCode() == HttpURLConnection.HTTP_OK
                    ? new java.util.Scanner(http.getInputStream(), "UTF-8").nextLine() : null;
            http.disconnect();
            return url;
        } catch (IOException e) {
            Log.e("FileTransfer", "upload " + path, e);
            return null;
        }
    }

    /** Downloads the file at url into Received/; its path, or null when it failed. */
    static String download(String url) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "Received");
            dir.mkdirs();
            File file = new File(dir, new File(new URL(url).getPath()).getName());
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            copy(http.getInputStream(), new FileOutputStream(file));
            return file.getPath();
        } catch (IOException e) {
            Log.e("FileTransfer", "download " + url, e);
            return null;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        in.close();
        out.close();
    }
}
