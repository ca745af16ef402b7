// Stands in for the Android device: the one "test" that Launcher runs in Robolectric's sandbox:
// it installs the device's packages, then calls AppInfo.main.
package indi.appinfo.device;

import indi.appinfo.AppInfo;
import java.io.File;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(sdk = 35, shadows = {ShadowSystemMain.class, ShadowDevicePackageManager.class})
public class Boot {
    @Test
    public void run() throws Exception {
        Device.install(new File(System.getenv("APPINFO_DEVICE")));
        String[] args = new String[Integer.getInteger("appinfo.argc")];
        for (int i = 0; i < args.length; i++)
            args[i] = System.getProperty("appinfo.arg." + i);
        AppInfo.main(args);
    }
}
