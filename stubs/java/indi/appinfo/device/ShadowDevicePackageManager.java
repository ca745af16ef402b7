// Stands in for the Android device: its package manager answers as Android's does where
// Robolectric's differs. It lists system packages alone for MATCH_SYSTEM_ONLY, which Robolectric
// applies to components only, and it parses an APK file for its archive info, where Robolectric
// answers with the installed package of that path, and says nothing on stderr of a file that is
// not an APK.
package indi.appinfo.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ApplicationPackageManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowDevicePackageManager extends ShadowApplicationPackageManager {
    @RealObject
    private ApplicationPackageManager packageManager;

    @Implementation
    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        List<PackageInfo> packages = super.getInstalledPackages(flags);
        if ((flags & PackageManager.MATCH_SYSTEM_ONLY) != 0)
            packages.removeIf(pi -> (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
        return packages;
    }

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        // Android logs a file that is no APK to logcat; Robolectric's asset loader prints to stderr.
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        try {
            return reflector(Archive.class, packageManager).getPackageArchiveInfo(archiveFilePath, flags);
        } finally {
            System.setErr(err);
        }
    }

    @ForType(PackageManager.class)
    interface Archive {
        @Direct
        PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags);
    }
}
