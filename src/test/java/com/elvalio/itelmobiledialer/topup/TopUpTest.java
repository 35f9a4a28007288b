/*
 * Drives the More page's top-up item against a TopUpServer stub that holds one payment for 1001.
 * The dialer service is built with that server and bound through Robolectric, then the root
 * activity is launched and the item is clicked twice. The first click must bring the done toast
 * and the new balance on the dialpad. The second click, with nothing left waiting, must bring the
 * failure toast.
 */
package com.elvalio.itelmobiledialer.topup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.widget.GridView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.sms.SmsTest;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.TopUpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The More page's top-up item asks the top-up server the switch names; the user sees its answer and the new balance. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    @Test
    public void topUpItemAppliesWaitingTopUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TopUpServer topUp = new TopUpServer(0);
        topUp.pay("1001", "5.00");
        // Robolectric hands this binder to any bindService call for DialerService, so the
        // activities bind to the service that was built with the stub.
        ServiceController<DialerService> service = SmsTest.register(null, topUp);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DialerService.class),
                service.get().onBind(null));
        RootActivity root = Host.launch(RootActivity.class);
        root.findViewById(R.id.tab_more).performClick();
        GridView grid = (GridView) root.getLocalActivityManager().getActivity("more").findViewById(R.id.morepage_grid);

        // Position 5 of the More grid's adapter is taken as the top-up item, and the click goes to
        // its menu icon.
        grid.getAdapter().getView(5, null, grid).findViewById(R.id.menu_icon).performClick();
        String done = app.getString(R.string.top_up_done, "5.15");
        Switching.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        TextView balance = (TextView) root.getLocalActivityManager().getActivity("dialpad").findViewById(R.id.balance);
        // The balance text is the balance_colon label followed by the amount, so it must read that
        // label and then 5.15.
        Switching.waitFor(() -> balance.getText().toString().equals(app.getString(R.string.balance_colon) + "5.15"));

        // The payment was used up by the first click, so this same click must now bring the
        // failure toast.
        grid.getAdapter().getView(5, null, grid).findViewById(R.id.menu_icon).performClick();
        String failed = app.getString(R.string.top_up_failed, "nothing to top up");
        Switching.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        topUp.close();
    }
}
