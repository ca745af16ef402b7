// Stands in for the Android device: there app_process starts indi.appinfo.AppInfo.main in the
// system's process; here it starts Robolectric's sandbox at sdk 35, and Boot calls AppInfo.main.
package indi.appinfo.device;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;
import org.robolectric.RobolectricTestRunner;

public class Launcher {
    public static void main(String[] args) throws Exception {
        // The sandbox loads its own copy of each class, so the arguments cross it as properties.
        System.setProperty("appinfo.argc", String.valueOf(args.length));
        for (int i = 0; i < args.length; i++)
            System.setProperty("appinfo.arg." + i, args[i]);
        RunNotifier notifier = new RunNotifier();
        notifier.addListener(new RunListener() {
            @Override
            public void testFailure(Failure failure) {
                failure.getException().printStackTrace();
                System.exit(1);
            }
        });
        // Robolectric warns on stderr of the SDKs that this Java can't run; stderr stays AppInfo's own.
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        RobolectricTestRunner runner;
        try {
            runner = new RobolectricTestRunner(Boot.class);
        } finally {
            System.setErr(err);
        }
        runner.run(notifier);
        // AppInfo ends the process itself; the sandbox's main thread would keep it alive otherwise.
        System.exit(0);
    }
}
