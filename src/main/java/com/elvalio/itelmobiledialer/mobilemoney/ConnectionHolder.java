package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The link to the money-transfer server at the switch address set in the preferences. A thread
 * reads its reply lines (ServerReply) until it closes, then a connection-closed toast is posted to
 * the main thread and the waiting dialog is dismissed. The requests are written by ServerRequest.
 */
class ConnectionHolder implements Runnable {
    final Context context;
    Socket socket;

    ConnectionHolder(Context context) {
        this.context = context;
    }

    /** Blocks until the link is open or has failed. */
    final void open() {
        SharedPreferences prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(prefs.getString("switch_ip", ""), Integer.parseInt(prefs.getString("switch_port", "0"))), 10000);
            socket = s;
            new Thread(this).start();
        } catch (IOException e) {
            Log.d("LogMobileMoney", "connect failed: " + e);
        }
    }

    final boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    /** Sends one request line; a failed write is noticed by the reader when the link closes. */
    final void write(String line) {
        try {
            socket.getOutputStream().write((line + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            Log.d("LogMobileMoney", "write failed: " + e);
        }
    }

    /** Closes the link on purpose, so no toast is shown for it. */
    final void close() {
        Socket s = socket;
        socket = null;
        try {
            if (s != null)
                s.close();
        } catch (IOException e) {
            Log.d("LogMobileMoney", "close failed: " + e);
        }
    }

    @Override
    public final void run() {
        Socket s = socket;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            Handler main = new Handler(Looper.getMainLooper());
            for (String line; (line = in.readLine()) != null; )
                main.post(new ServerReply(context, line.split("\t", -1)));
        } catch (IOException e) {
            Log.d("LogMobileMoney", "read failed: " + e);
        }
        if (socket == s) {
            close();
            new Handler(Looper.getMainLooper()).post(closedToast());
            // the "Getting data" dialog waits for no more replies
            if (TransferSessionState.progressDialog != null)
                TransferSessionState.progressDialog.dismiss();
        }
    }

    Runnable closedToast() {
        return new PrimaryConnectionClosedToast(this);
    }
}
