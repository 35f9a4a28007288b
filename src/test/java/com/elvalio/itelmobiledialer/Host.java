package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.ApplicationPackageManager;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SettingsActivity;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric host fixes (shared/build.md) that let RootActivity host its tab screens as child activities. */
public final class Host {

    private Host() {
    }

    /** Robolectric asks for the SDK sandbox package when a child activity starts. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class SandboxPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        protected String getSdkSandboxPackageName() {
            return "com.android.sdksandbox";
        }
    }

    /** A child activity's getParent() returns the ActivityGroup that started it. */
    @Implements(Activity.class)
    public static class ParentActivity extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected Activity getParent() {
            return ReflectionHelpers.getField(activity, "mParent");
        }
    }

    /** Builds, starts and resumes an activity the way the launcher does. */
    public static <T extends Activity> T launch(Class<T> type) {
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext",
                RuntimeEnvironment.getApplication().getBaseContext());
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Opens More -> Settings from RootActivity. */
    public static SettingsActivity settings(RootActivity root) {
        root.findViewById(R.id.tab_more).performClick();
        GridView grid = (GridView) root.getLocalActivityManager().getActivity("more").findViewById(R.id.morepage_grid);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.menu_icon).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, app.getNextStartedActivity()).setup().get();
    }
}
