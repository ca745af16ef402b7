// Stands in for the Android device: installs the packages of a device list through the
// PackageManager, filled in as Android's package service fills them at install, and registers the
// "package" service. The list: one package a line, an APK path relative to the list's folder, then
// none or more of the states system, updated, disabled, suspended, hidden, uninstalled and sdcard;
// a line that starts with # is a comment.
package indi.appinfo.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.Signature;
import android.os.UserHandle;
import indi.appinfo.Eicon;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPackageParser;
import org.robolectric.shadows.ShadowServiceManager;

public class Device {
    private static final Set<String> hidden = new HashSet<>(), uninstalled = new HashSet<>(),
            blocked = new HashSet<>();
    private static PackageManager pm;

    static void install(File list) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        pm = context.getPackageManager();
        ShadowPackageManager device = shadowOf(pm);
        // The device holds the list's packages alone, not the sandbox's own.
        device.removePackage(context.getPackageName());
        String isa = System.getProperty("os.arch").equals("aarch64") ? "arm64" : "x86_64";
        int uid = 10000;
        for (String line : Files.readAllLines(list.toPath())) {
            List<String> words = Arrays.asList(line.trim().split("\\s+"));
            if (words.get(0).isEmpty() || words.get(0).startsWith("#"))
                continue;
            File apk = new File(list.getAbsoluteFile().getParentFile(), words.get(0));
            PackageInfo pi = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES);
            ApplicationInfo ai = pi.applicationInfo;
            ai.sourceDir = ai.publicSourceDir = apk.getPath();
            ai.uid = uid++;
            ai.dataDir = "/data/user/0/" + pi.packageName;
            ai.nativeLibraryDir = new File(apk.getParentFile(), "lib/" + isa).getPath();
            pi.firstInstallTime = pi.lastUpdateTime = apk.lastModified();
            pi.signatures = signatures(apk);
            if (words.contains("system"))
                ai.flags |= ApplicationInfo.FLAG_SYSTEM;
            if (words.contains("updated"))
                ai.flags |= ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
            if (words.contains("suspended"))
                ai.flags |= ApplicationInfo.FLAG_SUSPENDED;
            if (words.contains("sdcard"))
                ai.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
            pi.activities = null; // added below, each with its intent filters
            device.installPackage(pi);
            ShadowPackageManager.resources.put(pi.packageName, Eicon.getBundleResource(context, apk.getPath()));
            for (PackageParser.Activity activity : ShadowPackageParser.callParsePackage(apk.toPath()).activities) {
                device.addOrUpdateActivity(activity.info);
                for (IntentFilter filter : activity.intents)
                    device.addIntentFilterForActivity(activity.getComponentName(), filter);
            }
            if (words.contains("disabled"))
                pm.setApplicationEnabledSetting(pi.packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            if (words.contains("hidden"))
                hidden.add(pi.packageName);
            if (words.contains("uninstalled"))
                uninstalled.add(pi.packageName);
            // Both are left out of getInstalledPackages(0) and listed with MATCH_UNINSTALLED_PACKAGES.
            if (words.contains("hidden") || words.contains("uninstalled"))
                pm.setApplicationHiddenSettingAsUser(pi.packageName, true, UserHandle.of(0));
        }
        ShadowServiceManager.addBinderService("package", IPackageManager.class, packageService());
    }

    /** The certificate that signed the APK, read as Android reads it at install. */
    private static Signature[] signatures(File apk) throws Exception {
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            jar.getInputStream(manifest).readAllBytes();
            Certificate[] certificates = manifest.getCertificates();
            // An unsigned APK is installed here with null signatures, whereas Android refuses to
            // install an APK that has no certificates.
            return certificates == null ? null : new Signature[] {new Signature(certificates[0].getEncoded())};
        }
    }

    /** The "package" service: the calls of IPackageManager that appinfo makes. */
    private static IPackageManager packageService() {
        return (IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                new Class<?>[] {IPackageManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "setBlockUninstallForUser":
                            if (!isInstalled((String) args[0], (int) args[2]))
                                return false;
                            if ((boolean) args[1])
                                blocked.add((String) args[0]);
                            else
                                blocked.remove(args[0]);
                            return true;
                        case "getApplicationHiddenSettingAsUser":
                            return (int) args[1] == 0 && hidden.contains(args[0]);
                        case "toString":
                            return "package service";
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        // Any other call throws UnsupportedOperationException in this stub,
                        // whereas Android's package service implements every method of
                        // IPackageManager.
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static boolean isInstalled(String packageName, int user) {
        try {
            pm.getPackageInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return user == 0 && !uninstalled.contains(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
