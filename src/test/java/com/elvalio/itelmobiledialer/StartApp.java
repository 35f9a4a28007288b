/*
 * Runs the app against a local switch under native Robolectric graphics, so the decor view can
 * really be drawn into a bitmap. The test waits for the balance text, then lays the window out at
 * 480 x 800, prints every visible non-empty text and writes the PNG under target.
 */
package com.elvalio.itelmobiledialer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.SwitchServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: starts the switch stand-in with a test account, points the prefs at it, launches
 * RootActivity, lets DialerService register, prints what the home screen shows and saves its
 * screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SwitchServer server = Switching.start("1001", "secret", "op");
        server.setBalance("1001", "12.50");
        server.operators.put("op", new String[] {"Op Tel", "optel.example"});
        RootActivity root = Host.launch(RootActivity.class);
        Switching.service();
        TextView balance = (TextView) root.getLocalActivityManager().getCurrentActivity().findViewById(R.id.balance);
        // Waits until the dial pad's balance field has any text, idling the main looper between
        // checks. It fails after 5 s.
        Switching.waitFor(() -> balance.getText().length() > 0);
        // One more idle runs whatever the last update posted before the layout is read.
        ShadowLooper.idleMainLooper();
        System.out.println("Registered at the switch: " + server.isRegistered("1001"));
        View screen = root.getWindow().getDecorView();
        // The decor view has no real window, so it is measured and laid out by hand at exactly 480
        // x 800 before drawing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        print(screen);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with its whole subtree, so texts inside
        // hidden tabs are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Home screen shows: " + ((TextView) view).getText());
        }
        // Recurses depth-first, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
