/*
 * Runs as an Android command-line tool that prints package, APK and file information, using a
 * system Context obtained through reflection. `main` hands the arguments to `runOptions`, which
 * walks them left to right with the shared cursor `num`. Each recognised option may consume the
 * following arguments that do not start with "-". Display settings (`-o`, `-d`, `-sd`, `-ed`,
 * `-dir`) live in static fields and only affect the input options that come after them, because
 * `printPackage` and the icon export read those fields when they run. Failures write a "!" line to
 * stderr and set the shared exit code `ec`, which becomes the process exit status.
 */
package indi.appinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class AppInfo {
    /**
     * Holds the real stderr, so `getSystemContext` can restore it after muting error output.
     */
    private static final PrintStream errS = System.err;
    /**
     * Created when the class is initialised, so the system context is already obtained before
     * `main` runs; a failure there surfaces from the static initializer.
     */
    private static final PackageManager pm = getSystemContext().getPackageManager();
    private static String[] margs;
    /**
     * `appAn`, `appPn`, `appVn`, `appUid` and `appVc` store the values most recently printed by
     * `printPackage`. `canshu` holds the argument most recently peeked by `isNextOption`.
     */
    private static String appAn = "-1",
            appPn = "-1",
            appVn = "-1",
            delimiter = "\"",
            display_Mode = "pn,uid,vc,an",
            endDelimiter = null,
            startDelimiter = null,
            line = null,
            canshu = null,
            v = "2021-09-24（48）";
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", new Locale("zh", "CN"));
    private static StringBuilder appL = new StringBuilder();
    /**
     * Parsed form of `display_Mode`. It must be re-split whenever `display_Mode` changes, as the
     * `-o` case does.
     */
    private static String[] display_ModeS = display_Mode.split(",");
    /**
     * `ec` is the exit code, which later errors overwrite. `num` is the index of the argument
     * being handled. `wait` set to 1 makes the stdin readers block for keyboard input instead of
     * failing when nothing is buffered.
     */
    private static int appUid = -1, ec = 0, num = 0, wait = 0, appflag;
    /**
     * Default icon output directory. It is read each time `-icon` runs, so `-dir` only affects
     * `-icon` options placed after it.
     */
    private static File dir = new File("/sdcard/Download/ICON/");
    /**
     * `len` is the index of the last argument, `args.length - 1`, so it is -1 when there are none.
     */
    private static long appVc = -1, len;

    /**
     * Builds a Context without a running app. It makes sure a main Looper exists, then
     * reflectively calls `ActivityThread.systemMain()` and `getSystemContext()` on the result.
     * While this runs, stderr points at a `Redirect` that discards output, and the `finally` block
     * restores it even when an exception is wrapped and rethrown.
     */
    private static Context getSystemContext() {
        System.setErr(new Redirect());
        try {
            // The check runs under the Looper class lock, so `prepareMainLooper`, which throws if
            // a main looper already exists, is called at most once.
            synchronized (Looper.class) {
                if (Looper.getMainLooper() == null)
                    Looper.prepareMainLooper();
            }
            Class<?> at = Class.forName("android.app.ActivityThread");
            Object activityThread = at.getMethod("systemMain").invoke(null);
            return (Context) at.getMethod("getSystemContext").invoke(activityThread);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }finally {
            System.setErr(errS);
        }
    }

    /**
     * The `for` loop visits indexes 0 through `len`, and helpers such as `isNextOption` advance
     * `num` past the parameters they consume. Example: "-pn a b -o pn" has len 4. `-pn` consumes
     * "a" (num 1) and "b" (num 2) and stops at "-o". The loop moves to 3, `-o` consumes "pn" (num
     * 4), and the loop ends.
     */
    private static void runOptions(String[] args) throws IOException, RemoteException {
        margs = args;
        for (; num <= len; num++) {
            switch (margs[num]) {
                case "-h":
                case "--help":
                    help();
                    break;
                case "--version":
                    println(AppInfo.v);
                    System.exit(ec);
                    help();
                case "-sd":
                    // Without a parameter, `-sd` removes the start delimiter, while `-d` and `-ed`
                    // fall back to a double quote.
                    startDelimiter = isNextOption() ? canshu : null;
                    break;
                case "-d":
                    delimiter = isNextOption() ? canshu : "\"";
                    break;
                case "-ed":
                    endDelimiter = isNextOption() ? canshu : "\"";
                    break;
                case "-u":
                    getUninstalledList();
                    break;
                case "-size":
                    // As the last argument, `-size` reads names from stdin and fails with code 5
                    // if nothing is buffered. "-size -" sets `wait` so reading blocks until end of
                    // input. Otherwise each following non-dash argument is a file.
                    if (isNextOptionEmpty())
                        getStdinFileSize();
                    else if (isNextOptionStdin()) {
                        println("- 请从键盘输入文件进行查询");
                        wait = 1;
                        getStdinFileSize();
                    }else
                        while (isNextOption())
                            getFileSize(canshu);
                    break;
                case "-icon":
                    // Each icon export requests a fresh system context and uses the current `dir`.
                    while (isNextOption())
                        Eicon.getICON(getSystemContext(), dir, canshu);
                    break;
                case "-dir":
                    if (isNextOption())
                        dir = new File(canshu);
                    break;
                case "-a":
                case "-e":
                case "-p":
                case "-r":
                case "-s":
                case "-3":
                case "-ha":
                case "-SD":
                case "-s3":
                    // The option text itself is passed on, and `getLists` chooses both the package
                    // query and the filter from it.
                    getLists(margs[num]);
                    break;
                case "-pn":
                    if (isNextOptionEmpty())
                        getStdinPN();
                    else if (isNextOptionStdin()) {
                        println("- 请从键盘输入包名进行查询");
                        wait = 1;
                        getStdinPN();
                    } else
                        while (isNextOption())
                            getPackageName(canshu);
                    break;
                case "-md5":
                    if (isNextOptionEmpty())
                        getStdinFileMd5();
                    else if (isNextOptionStdin()) {
                        println("- 请从键盘输入文件进行查询");
                        wait = 1;
                        getStdinFileMd5();
                    }else
                        while (isNextOption())
                            FileDigest.fileToMD5(canshu);
                    break;
                case "-f":
                    if (isNextOptionEmpty())
                        getStdinFile();
                    else if (isNextOptionStdin()) {
                        println("- 请从键盘输入文件进行查询");
                        wait = 1;
                        getStdinFile();
                    } else
                        while (isNextOption())
                            getFile(canshu);
                    break;
                case "-uip":
                case "-au":
                    // `-uip` blocks uninstalling and `-au` allows it, for user 0 through the
                    // package service binder. A `RemoteException` propagates to `main`, which
                    // exits with 1.
                    boolean blockUninstall = Objects.equals(margs[num], "-uip");
                    IPackageManager ipm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
                    while (isNextOption()) {
                        if (ipm.setBlockUninstallForUser(canshu, blockUninstall, 0)) {
                            println(canshu + " Success");
                        } else
                            error("! " + canshu + " Failure");
                    }
                    break;
                case "-o":
                    // With no parameter, the current format is kept but still re-split.
                    if (isNextOption())
                        display_Mode = canshu;
                    display_ModeS = display_Mode.split(",");
                    break;
                case "-verify":
                    printVerifySign();
                    break;
                default:
                    // An unknown option stops the run at once with code 22; output from earlier
                    // options has already been printed.
                    ec = 22;
                    System.err.printf("! 未知选项: %s,请用 -h, --help 获得帮助\n", margs[num]);
                    System.exit(ec);
            }
        }
    }

    /**
     * `len` is set first because `runOptions` and the cursor helpers depend on it. With no
     * arguments, `help` exits with 22. Any exception escaping `runOptions` prints a stack trace
     * and exits with 1, overriding `ec`.
     */
    public static void main(String[] args) {
        len = args.length - 1;
        if (len < 0) {
            ec = 22;
            help();
        }
        try {
            runOptions(args);
            System.exit(ec);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * The query depends on the option. `-s` and `-s3` ask for system packages only. `-e`, `-p`,
     * `-r` and `-3` ask for installed packages. `-a`, `-ha` and `-SD` also include uninstalled
     * packages whose data was kept. `-p`, `-3` and `-SD` then match codes 2, 0 and 3 from
     * `getFlagValue`. Because suspended ranks above system and system above SD, a suspended app on
     * the SD card shows under `-p`, not `-SD`.
     */
    private static void getLists(String args) throws RemoteException {
        List<PackageInfo> pnl;
        if (args.equals("-s") || args.equals("-s3"))
            pnl = pm.getInstalledPackages(PackageManager.MATCH_SYSTEM_ONLY);
        else if (args.equals("-e") || args.equals("-p") || args.equals("-r") || args.equals("-3"))
            pnl = pm.getInstalledPackages(0);
        else
            pnl = pm.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES);
        if (args.equals("-ha")) {
            IPackageManager ipm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
            // Hidden state is queried for user 0.
            for (PackageInfo pi : pnl)
                if (ipm.getApplicationHiddenSettingAsUser(pi.packageName, 0))
                    printPackage(pi);
        } else if (args.equals("-p")) {
            for (PackageInfo pi : pnl)
                if (getFlagValue(pi) == 2)
                    printPackage(pi);
        } else if (args.equals("-r")) {
            for (PackageInfo pi : pnl)
                if (!pi.applicationInfo.enabled)
                    printPackage(pi);
        } else if (args.equals("-e")) {
            for (PackageInfo pi : pnl)
                if (pi.applicationInfo.enabled)
                    printPackage(pi);
        } else if (args.equals("-s3")) {
            for (PackageInfo pi : pnl)
                if (isSystemUpdateApp(pi))
                    printPackage(pi);
        } else if (args.equals("-3")) {
            for (PackageInfo pi : pnl)
                if (getFlagValue(pi) == 0)
                    printPackage(pi);
        } else if (args.equals("-SD")) {
            for (PackageInfo pi : pnl)
                if (getFlagValue(pi) == 3)
                    printPackage(pi);
        } else
            for (PackageInfo pi : pnl)
                printPackage(pi);
    }

    /**
     * Lists packages that appear in the query including uninstalled ones but not in the plain
     * installed query, skipping hidden packages. The installed names go into a HashSet, so each
     * check is a constant-time lookup.
     */
    private static void getUninstalledList() throws RemoteException {
        List<PackageInfo> lapp = pm.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES);
        List<PackageInfo> lappv = pm.getInstalledPackages(0);
        HashSet<String> vps = new HashSet<String>();
        for (PackageInfo pi : lappv) {
            vps.add(pi.packageName);
        }
        IPackageManager ipm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
        for (PackageInfo pi : lapp) {
            if (!vps.contains(pi.packageName)) {
                if (!ipm.getApplicationHiddenSettingAsUser(pi.packageName, 0))
                    printPackage(pi);
            }
        }
    }

    /**
     * Builds one output line. It writes the optional start delimiter, then each field code from
     * `display_ModeS` in order followed by the delimiter, then the optional end delimiter. Finally
     * it removes the last field delimiter. An unrecognised code appends "!" and sets `ec` to 1.
     */
    private static void printPackage(PackageInfo pi) {
        // A new builder is made for every package, so no text carries over between lines.
        appL = new StringBuilder();
        if (startDelimiter != null)
            appL.append(startDelimiter);
        for (String i : display_ModeS) {
            if (i.equals("sa"))
                appL.append(getLaunchActivity(pi)).append(delimiter);
            else if (i.equals("f"))
                appL.append(getFlagValue(pi)).append(delimiter);
            else if (i.equals("an"))
                appL.append(appAn = pi.applicationInfo.loadLabel(pm).toString()).append(delimiter);
            else if (i.equals("ands"))
                appL.append(appAn = pi.applicationInfo.loadLabel(pm).toString().replaceAll("\\s*", "")).append(delimiter);
            else if (i.equals("dp"))
                appL.append(pi.applicationInfo.dataDir).append(delimiter);
            else if (i.equals("ft"))
                appL.append(sdf.format(pi.firstInstallTime)).append(delimiter);
            else if (i.equals("lut"))
                appL.append(sdf.format(pi.lastUpdateTime)).append(delimiter);
            else if (i.equals("msv"))
                appL.append(pi.applicationInfo.minSdkVersion).append(delimiter);
            else if (i.equals("nld"))
                appL.append(pi.applicationInfo.nativeLibraryDir).append(delimiter);
            else if (i.equals("path")) {
                // Split APK paths come first, each followed by ";", then the base APK path.
                if (pi.applicationInfo.splitSourceDirs != null) {
                    for (String item : pi.applicationInfo.splitSourceDirs)
                        appL.append(item).append(";");
                }
                appL.append(pi.applicationInfo.sourceDir).append(delimiter);
            } else if (i.equals("pn"))
                appL.append(appPn = pi.packageName).append(delimiter);
            else if (i.equals("pn_"))
                appL.append(appPn = pi.packageName.replace('.', '_')).append(delimiter);
            else if (i.equals("ps"))
                appL.append(pi.applicationInfo.processName).append(delimiter);
            else if (i.equals("size"))
                appL.append(getFileApkSize(pi.applicationInfo.sourceDir)).append(delimiter);
            else if (i.equals("tsv"))
                appL.append(pi.applicationInfo.targetSdkVersion).append(delimiter);
            else if (i.equals("uid"))
                appL.append(appUid = pi.applicationInfo.uid).append(delimiter);
            else if (i.equals("vc")) {
                // From API 28, `getLongVersionCode` is used, which also carries the major part.
                // Older releases read the int `versionCode`.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    appL.append(appVc = pi.getLongVersionCode()).append(delimiter);
                else
                    appL.append(appVc = pi.versionCode).append(delimiter);
            } else if (i.equals("vn"))
                appL.append(appVn = pi.versionName).append(delimiter);
            else if (i.equals("osign"))
                appL.append(getSign(pi.packageName, "MD5", true)).append(delimiter);
            else if (i.equals("sign"))
                appL.append(getSign(pi.packageName, "MD5", false)).append(delimiter);
            else {
                appL.append("!").append(delimiter);
                ec = 1;
            }
        }
        // `q` is taken before the end delimiter is added, so the removal always hits the last
        // field delimiter. Example: with delimiter "," and end delimiter "\"", "a,b," becomes
        // "a,b,\"" and q is 4. Deleting 3..4 gives "a,b\"". An empty delimiter deletes nothing.
        int q = appL.length();
        if (endDelimiter != null)
            appL.append(endDelimiter);
        println(appL.delete(q - delimiter.length(), q).toString());
    }

    /**
     * Looks up an installed package by name. An unknown name prints "! name" to stderr and sets
     * code 3; the remaining names are still processed.
     */
    private static void getPackageName(String args) {
        try {
            printPackage(pm.getPackageInfo(args, 0));
        } catch (PackageManager.NameNotFoundException e1) {
            error("! " + args);
            ec = 3;
        }
    }

    /**
     * The package name comes from the `Package_Name` environment variable, and only its MD5
     * signature is printed. The `finally` block exits the process in both paths, so no option
     * after `-verify` runs.
     */
    private static void printVerifySign() {
        String args = System.getenv("Package_Name");
        try {
            println(getSign(pm.getPackageInfo(args, 0).packageName, "MD5", false));
            return;
        } catch (PackageManager.NameNotFoundException e1) {
            error("! " + args);
            ec = 3;
        } finally {
            System.exit(ec);
        }
    }

    /**
     * A missing file sets code 2. Any exception while parsing, such as null archive info for a
     * file that is not an APK, sets code 4. Both source-dir fields are pointed at the file so that
     * `path`, `size` and label loading use this file.
     */
    private static void getFile(String args) {
        File apk = new File(args);
        if (!apk.exists()) {
            error("! " + args);
            ec = 2;
        } else
            try {
                PackageInfo pi = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                pi.applicationInfo.sourceDir = apk.getAbsolutePath();
                pi.applicationInfo.publicSourceDir = apk.getAbsolutePath();
                printPackage(pi);
            } catch (Exception e1) {
                error("! " + args);
                ec = 4;
            }
    }

    /**
     * Prints the file length in bytes, or sets code 2 when the file does not exist.
     */
    private static void getFileSize(String args) {
        final File file = new File(args);
        if (file.exists()) {
            println(file.length());
        } else {
            error("! " + file);
            ec = 2;
        }
    }

    /**
     * With `wait` 0, stdin counts as empty when `available()` reports no bytes readable without
     * blocking; that sets code 5 instead of reading. With `wait` 1, lines are read until end of
     * input, and each is looked up as a package name.
     */
    private static void getStdinPN() throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        if (wait == 0 && System.in.available() == 0) {
            br.close();
            error("! 标准输出的包名为空");
            ec = 5;
        } else
            while ((line = br.readLine()) != null)
                getPackageName(line);
    }

    /**
     * Same stdin rule as `getStdinPN`; each line is hashed as a file path.
     */
    private static void getStdinFileMd5() throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        if (wait == 0 && System.in.available() == 0) {
            br.close();
            error("! 标准输出的文件为空");
            ec = 5;
        } else
            while ((line = br.readLine()) != null)
                FileDigest.fileToMD5(line);
    }

    /**
     * Same stdin rule as `getStdinPN`; each line is passed to `getFileSize`.
     */
    private static void getStdinFileSize() throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        if (wait == 0 && System.in.available() == 0) {
            br.close();
            error("! 标准输出的文件为空");
            ec = 5;
        } else
            while ((line = br.readLine()) != null)
                getFileSize(line);
    }

    /**
     * Same stdin rule as `getStdinPN`; each line is parsed as an APK path.
     */
    private static void getStdinFile() throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        if (wait == 0 && System.in.available() == 0) {
            br.close();
            error("! 标准输出的APK文件为空");
            ec = 5;
        } else
            while ((line = br.readLine()) != null)
                getFile(line);
    }

    /**
     * Codes: 2 suspended, 1 system, 13 updated system, 3 installed on the SD card, 0 user, -1 when
     * the flags cannot be read. The suspended check wins over the system checks, and both over the SD
     * card check.
     */
    private static int getFlagValue(PackageInfo pPackage) {
        // The result is also kept in the static `appflag`. Any exception while reading the flags,
        // such as missing application info, gives -1.
        try {
            long flags = pPackage.applicationInfo.flags;
            if ((flags & ApplicationInfo.FLAG_SUSPENDED) != 0)
                appflag = 2;
            else if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                appflag = 1;
                // An updated system app keeps the system flag, so it is told apart inside the
                // system branch.
                if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                    appflag = 13;
            } else if ((flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)
                appflag = 3;
            else
                appflag = 0;
        } catch (Exception e) {
            appflag = -1;
        }
        return appflag;
    }

    /**
     * Peeks at the next argument and stores it in `canshu`, even when it is rejected. It consumes
     * the argument and returns true only when it does not start with "-". Parameters starting with
     * "-", including a lone "-", therefore end the list.
     */
    private static boolean isNextOption() {
        if (!isNextOptionEmpty()) {
            canshu = margs[num + 1];
            if (!canshu.startsWith("-")) {
                num++;
                return true;
            }
        }
        return false;
    }

    /**
     * True when the cursor is on the last argument, so no parameter follows.
     */
    private static boolean isNextOptionEmpty() {
        return len == num;
    }

    /**
     * True only when the next argument is exactly "-".
     */
    private static boolean isNextOptionStdin() {
        // "-" is consumed, so the loop resumes at the option after it.
        if (!isNextOptionEmpty() && Objects.equals(margs[num + 1], "-")) {
            num++;
            return true;
        } else
            return false;
    }

    /**
     * Tests only the updated-system flag, without also requiring the system flag.
     */
    private static boolean isSystemUpdateApp(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * Uses the first signature only. In raw mode it returns `toCharsString()`. Otherwise it hashes
     * the signature bytes with `algorithm` and returns lower-case hex, two characters per byte, so
     * MD5 gives 32 characters. "! 1" means no signatures and "! 2" means empty bytes. "! 0"
     * remains when an exception is swallowed, for example for an unknown package.
     */
    private static String getSign(String packageName, String algorithm, boolean raw) {
        String result = "! 0";
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info == null ? null : info.signatures;
            if (signatures != null && signatures.length != 0) {
                if (raw)
                    result = signatures[0].toCharsString();
                else {
                    byte[] bytes = signatures[0].toByteArray();
                    if (bytes != null && bytes.length != 0) {
                        final MessageDigest mdg = MessageDigest.getInstance(algorithm);
                        mdg.update(bytes);
                        byte[] digest = mdg.digest();
                        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                                'e',
                                'f'};
                        if (digest != null && hexArray != null) {
                            StringBuilder hex = new StringBuilder(digest.length);
                            for (int index = 0; index < digest.length; index++) {
                                // Masking turns the signed byte into 0..255. Example: byte -93
                                // becomes 163; 163 >>> 4 = 10 gives 'a' and 163 & 15 = 3 gives
                                // '3', so the output is "a3".
                                int bt = digest[index] & 0xff;
                                hex.append(hexArray[bt >>> 4]);
                                hex.append(hexArray[bt & 0x0f]);
                            }
                            return hex.toString();
                        } else
                            result = "! 3";
                    } else
                        result = "! 2";
                }
            } else
                result = "! 1";
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A null launch intent concatenates as "null", so comparing against "null" plus the same
     * suffix detects it; this sets code 6 and returns "! ". The suffix also ensures a space
     * follows the component for the first regex. Example: "...cmp=com.a/.Main }" becomes
     * "com.a/.Main", then "com.a.Main". The last step drops anything up to a slash still left.
     */
    private static String getLaunchActivity(PackageInfo pi) {
        String getCMDs = pm.getLaunchIntentForPackage(pi.packageName) + " Alex";
        if (Objects.equals(getCMDs, "null Alex")) {
            ec = 6;
            return "! ";
        } else
            // keep only the activity part of the intent's "cmp=" component
            getCMDs = getCMDs.replaceAll(".*cmp=(.*/)(.*?) .*", "$1$2")
                    .replaceAll("(.*)/(\\..*)", "$1$2")
                    .replaceAll(".*/", "");
        return getCMDs;
    }

    /**
     * `File.length` gives 0 for a missing file, so no error is reported here.
     */
    private static long getFileApkSize(String asourceDir) {
        File file = new File(asourceDir);
        return file.length();
    }

    /**
     * Prints usage and exits with the current `ec`. That is 22 when there were no arguments, and
     * normally 0 for `-h`.
     */
    private static void help() {
        println(
                "appinfo 命令用于显示apk的相关信息，支持包名和apk文件形式进行查看\n" +
                        "\n" +
                        "作者：by 示例作者 & by: Alex　|　示例用户\n" +
                        "版本：" + AppInfo.v + "\n" +
                        "用法：\n" +
                        "appinfo [显示选项 参数] 输入选项 [包名/APK文件……]\n" +
                        "appinfo [显示选项 参数] 输入选项 [包名/APK文件……] [显示选项 参数] 输入选项 [包名/APK文件……] ……\n" +
                        "\n" +
                        "\n" +
                        "显示选项（可为空）：\n" +
                        "--version  输出版本信息并退出\n" +
                        "-sd        添加开始符，默认空\n" +
                        "-d         设置分隔符，默认\"\n" +
                        "-ed        添加结尾符，默认\"\n" +
                        "-h, --help 输出此帮助信息并退出\n" +
                        "-o         输出格式自定义，默认pn,uid,vc,an\n" +
                        "-o格式符   多个用,分开，不区分顺序例如：f,an,pn、可设置单个\n" +
                        "an         应用名称\n" +
                        "ands       应用名称并去除空白字符也就是正则:\\s\n" +
                        "dp         数据目录\n" +
                        "f          应用判断\n" +
                        "ft         首次安装时间\n" +
                        "lut        最后更新时间\n" +
                        "msv        最低SDK\n" +
                        "nld        Native 库路径\n" +
                        "osign      签名原始数据\n" +
                        "path       APK路径\n" +
                        "pn         包名\n" +
                        "pn_        包名但是把包名中的.换成_\n" +
                        "ps         进程名称\n" +
                        "sa         主入口Activity\n" +
                        "sign       应用签名MD5\n" +
                        "size       APK文件字节大小\n" +
                        "tsv        目标SDK\n" +
                        "uid        UID，-1:未安装\n" +
                        "vc         版本号\n" +
                        "vn         版本名称\n" +
                        "\n" +
                        "输入选项（必选）：\n" +
                        "-3         用户应用\n" +
                        "-a         所有应用\n" +
                        "-e         可用应用\n" +
                        "-f         [APK文件 APK文件……] 可留空从标准输出逐行读取\n" +
                        "-f -       持续等待从键盘输入APK文件\n" +
                        "-ha        隐藏应用\n" +
                        "-p         已暂停应用\n" +
                        "-pn        [包名 包名……] 可留空从标准输出逐行读取\n" +
                        "-pn -      持续等待从键盘输入包名\n" +
                        "-r         已禁用应用\n" +
                        "-s         系统应用\n" +
                        "-s3        已更新过的系统应用\n" +
                        "-SD        安装在sd卡上的应用\n" +
                        "-u         已卸载应用\n" +
                        "\n" +
                        "附加功能：\n" +
                        "-au        包名 包名……  允许卸载\n" +
                        "-dir       自定义-icon的输出目录\n" +
                        "-icon      包名/apk文件…… 提取apk图标，可配合-dir自定义目录输出（-dir必须写在-icon前面）。没有-dir时默认：/sdcard/Download/ICON/\n" +
                        "-md5       [文件 文件……]计算文件MD5 可留空从标准输出逐行读取\n" +
                        "-md5 -     持续等待从键盘输入文件\n" +
                        "-size      [文件 文件……]计算文件字节大小 可留空从标准输出逐行读取\n" +
                        "-size -    持续等待从键盘输入文件\n" +
                        "-uip       包名 包名……  禁止卸载\n" +
                        "\n" +
                        "应用判断：\n" +
                        "-1         未安装 \n" +
                        "0          用户\n" +
                        "1          系统\n" +
                        "13         已更新后的系统应用\n" +
                        "2          已暂停应用\n" +
                        "3          安装在sd卡的应用\n" +
                        "\n" +
                        "$?值：\n" +
                        "0          正常退出\n" +
                        "1          未知错误\n" +
                        "2          未找到\"-f/size\"指定里的某文件\n" +
                        "3          未找到\"-pn\"指定里的某包名\n" +
                        "4          \"-f/size\"指定里的某文件不是apk文件\n" +
                        "5          标准输出为空\n" +
                        "6          \"-o\"参数里的sa未找到入口Activity\n" +
                        "22         命令参数错误\n" +
                        "\n" +
                        "注释：\n" +
                        "当错误输出出现:\"!\"时请检查语法是否错误、包名/文件是否存在、标准输出是否为空");
        // Exiting here means no option after `-h` is processed.
        System.exit(ec);
    }

    private static void println(Object args) {
        System.out.println(args);
    }

    private static void error(Object args) {
        System.err.println(args);
    }

    /**
     * A PrintStream that drops everything written to it; `getSystemContext` installs it as stderr
     * temporarily.
     */
    private static class Redirect extends PrintStream {
        public Redirect() {
            super(new NullByteArrayOutputStream());
        }

        /**
         * Every write path is overridden to do nothing, so no bytes are ever stored, and `writeTo`
         * has nothing to copy.
         */
        private static class NullByteArrayOutputStream extends ByteArrayOutputStream {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] b, int off, int len) {
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
            }
        }
    }
}
