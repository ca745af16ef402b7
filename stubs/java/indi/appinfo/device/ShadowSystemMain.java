// Stands in for the Android device: ActivityThread.systemMain() and getSystemContext() give the
// sandbox's system context, as they give the system server's on a device.
package indi.appinfo.device;

import android.app.ActivityThread;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityThread;

@Implements(value = ActivityThread.class, isInAndroidSdk = false)
public class ShadowSystemMain extends ShadowActivityThread {
    @Implementation
    protected static ActivityThread systemMain() {
        return (ActivityThread) currentActivityThread();
    }

    @Implementation
    protected Object getSystemContext() {
        return RuntimeEnvironment.getApplication().getBaseContext();
    }
}
