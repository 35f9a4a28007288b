package com.elvalio.itelmobiledialer;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.ApplicationPackageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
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
}
