/*
 * Runs appinfo against the sample device under stubs/device and checks the exact lines it prints
 * for its package lists, chosen fields, APK files, icons, uninstall blocking and -verify. The
 * fields of a line are joined by a double quote unless -d sets another delimiter; -o picks the
 * fields, and -sd and -ed set what starts and ends each line. Expected certificate digests, times
 * and sizes are computed here from the sample APK files through certificate and md5, so the
 * assertions follow those files rather than fixed values.
 */
package indi.appinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The jobs that read the packages of the sample device, stubs/device/list. */
public class DeviceTest {
    /**
     * The path is absolute because the device resolves each APK against the list's absolute
     * folder, so appinfo prints absolute paths that must match these.
     */
    private static final File APK = new File("stubs/device/apk").getAbsoluteFile();

    private static List<String> lines(String out) {
        // split drops trailing empty strings, so the final newline adds no empty element.
        return Arrays.asList(out.split("\n"));
    }

    @Test
    public void eachListPrintsThePackagesOfItsKind() throws Exception {
        // -sd marks each list's lines with its option.
        Cli r = Cli.run(null, "-o", "pn", "-sd", "a:", "-a", "-sd", "e:", "-e", "-sd", "r:", "-r", "-sd", "p:", "-p",
                "-sd", "s:", "-s", "-sd", "3:", "-3", "-sd", "s3:", "-s3", "-sd", "ha:", "-ha", "-sd", "u:", "-u", "-sd", "SD:", "-SD");
        // Each list prints in device order, and one package may appear in several lists, as clock
        // does under a, e, s and s3.
        assertEquals(List.of("a:indi.sample.notes", "a:indi.sample.clock", "a:indi.sample.maps", "a:indi.sample.music",
                "a:indi.sample.games", "a:indi.sample.mail", "a:indi.sample.chat", "a:indi.sample.photos",
                "e:indi.sample.notes", "e:indi.sample.clock", "e:indi.sample.maps", "e:indi.sample.games",
                "e:indi.sample.photos", "r:indi.sample.music", "p:indi.sample.games", "s:indi.sample.clock",
                "s:indi.sample.maps", "3:indi.sample.notes", "3:indi.sample.music", "s3:indi.sample.clock",
                "ha:indi.sample.mail", "u:indi.sample.chat", "SD:indi.sample.photos"), lines(r.out));
        assertEquals(0, r.code);
    }

    @Test
    public void flagValueGivesSuspendedThenSystemThenSdCard() throws Exception {
        Cli r = Cli.run(null, "-o", "pn,f", "-pn", "indi.sample.photos", "indi.sample.games", "indi.sample.clock");
        assertEquals("indi.sample.photos\"3\nindi.sample.games\"2\nindi.sample.clock\"13\n", r.out);
    }

    @Test
    public void packageNamesPrintALineEachAndMarkUnknownOnes() throws Exception {
        Cli r = Cli.run(null, "-pn", "indi.sample.clock", "nope", "indi.sample.chat");
        // With no -o, a line holds four fields. chat is in the all list, yet -pn reports it on
        // stderr like nope, and these unknown names give exit code 3.
        assertEquals("indi.sample.clock\"10001\"2\"Clock\n", r.out);
        assertEquals("! nope\n! indi.sample.chat\n", r.err);
        assertEquals(3, r.code);
    }

    @Test
    public void packageNamesArePipedOrTyped() throws Exception {
        Cli r = Cli.run("indi.sample.notes\nindi.sample.maps\n", "-o", "pn", "-pn");
        assertEquals("indi.sample.notes\nindi.sample.maps\n", r.out);
        assertEquals(0, r.code);
        r = Cli.run("indi.sample.notes\n", "-o", "pn", "-pn", "-");
        // With "-" the prompt is printed on stdout before the answer, even when the input is
        // piped.
        assertEquals("- 请从键盘输入包名进行查询\nindi.sample.notes\n", r.out);
        r = Cli.run(null, "-pn");
        // Running -pn with nothing piped fails with code 5, as -size does.
        assertEquals("! 标准输出的包名为空\n", r.err);
        assertEquals(5, r.code);
    }

    @Test
    public void apkFilesAreReadFromTheFileItself() throws Exception {
        Cli r = Cli.run(null, "-o", "pn,uid,vn,an,path", "-f", APK + "/maps.apk", "/nonexistent.apk");
        // An APK read from its file has no installation, so uid prints -1 and path is the file as
        // given.
        assertEquals("indi.sample.maps\"-1\"1.2\"Maps\"" + APK + "/maps.apk\n", r.out);
        assertEquals("! /nonexistent.apk\n", r.err);
        assertEquals(2, r.code);
        // pom.xml exists but is not an APK, so it gives code 4, whereas the missing file above
        // gave 2.
        r = Cli.run(APK + "/clock.apk\npom.xml\n", "-o", "pn,an", "-f");
        assertEquals("indi.sample.clock\"Clock\n", r.out);
        assertEquals("! pom.xml\n", r.err);
        assertEquals(4, r.code);
    }

    @Test
    public void everyFieldOfOutputIsFilledAndUnknownOnesMarked() throws Exception {
        File apk = new File(APK, "notes.apk");
        Cli r = Cli.run(null, "-o", "pn,pn_,uid,vc,vn,an,ands,sa,path,size,f,ft,lut,dp,nld,ps,msv,tsv,sign,osign,zz",
                "-pn", "indi.sample.notes");
        byte[] certificate = certificate(apk);
        // Both time fields come from the file's last-modified time, because the device sets first
        // install and last update to it; two spaces separate the date from the time.
        String time = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(apk.lastModified());
        // The same choice the device makes for the native library folder: arm64 on aarch64, x86_64
        // otherwise.
        String isa = System.getProperty("os.arch").equals("aarch64") ? "arm64" : "x86_64";
        // sign is the MD5 of the certificate, and osign is the whole certificate in hex, padded to
        // two digits per byte. zz is no known field and prints "!" while the rest of the line
        // still prints.
        assertEquals(String.join("\"", "indi.sample.notes", "indi_sample_notes", "10000", "1", "1.0", "Sample Notes",
                "SampleNotes", "indi.sample.notes.Main", apk.getPath(), String.valueOf(apk.length()), "0", time, time,
                "/data/user/0/indi.sample.notes", APK + "/lib/" + isa, "indi.sample.notes", "21", "30",
                md5(certificate), String.format("%0" + certificate.length * 2 + "x", new BigInteger(1, certificate)),
                "!") + "\n", r.out);
        // The unknown field zz is what makes the code 1.
        assertEquals(1, r.code);
        r = Cli.run(null, "-o", "pn,sa", "-pn", "indi.sample.maps");
        // maps has no sa value, so the field prints "! " and the run exits 6.
        assertEquals("indi.sample.maps\"! \n", r.out);
        assertEquals(6, r.code);
    }

    @Test
    public void startDelimiterAndEndAreSet() throws Exception {
        Cli r = Cli.run(null, "-sd", "[", "-d", "|", "-ed", "]", "-pn", "indi.sample.clock");
        // -sd and -ed wrap the line, and -d replaces the double quote between fields.
        assertEquals("[indi.sample.clock|10001|2|Clock]\n", r.out);
    }

    @Test
    public void iconsOfPackagesAndApkFilesAreWritten() throws Exception {
        File dir = File.createTempFile("icons", "");
        // createTempFile reserves a unique name, and deleting the file leaves the path free, so
        // appinfo has to create the folder itself.
        dir.delete();
        Cli r = Cli.run(null, "-dir", dir.getPath(), "-icon", "indi.sample.clock", APK + "/notes.apk");
        // The icon of an installed package is named after the package, and the icon of an APK
        // after its file name plus .png.
        assertEquals(dir + "/indi.sample.clock.png\n" + dir + "/notes.apk.png\n", r.out);
        // Each is the app's own solid icon: clock's blue, notes' green.
        assertEquals(0xff1565c0, ImageIO.read(new File(dir, "indi.sample.clock.png")).getRGB(16, 16));
        assertEquals(0xff2e7d32, ImageIO.read(new File(dir, "notes.apk.png")).getRGB(16, 16));
    }

    @Test
    public void uninstallIsBlockedAndAllowedForInstalledPackages() throws Exception {
        Cli r = Cli.run(null, "-uip", "indi.sample.notes", "indi.sample.chat", "-au", "indi.sample.notes", "nope");
        // Blocking and then allowing notes each print Success on stdout. chat, although it is on
        // the device, fails just like nope, and its failure goes to stderr.
        assertEquals("indi.sample.notes Success\nindi.sample.notes Success\n", r.out);
        assertEquals("! indi.sample.chat Failure\n! nope Failure\n", r.err);
    }

    @Test
    public void verifyPrintsTheMd5OfTheSigningCertificate() throws Exception {
        // -verify takes its package from the Package_Name environment variable, not from the
        // arguments.
        Cli r = Cli.runWith(Map.of("Package_Name", "indi.sample.notes"), null, "-verify");
        assertEquals(md5(certificate(new File(APK, "notes.apk"))) + "\n", r.out);
        assertEquals(0, r.code);
        r = Cli.runWith(Map.of("Package_Name", "nope"), null, "-verify");
        assertEquals("! nope\n", r.err);
        assertEquals(3, r.code);
    }

    private static byte[] certificate(File apk) throws Exception {
        // Opening the jar with verification on makes it check signatures. getCertificates gives
        // null until the entry has been read to its end, hence the readAllBytes before it.
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            jar.getInputStream(manifest).readAllBytes();
            // Only the first certificate is taken, as the device does at install.
            return manifest.getCertificates()[0].getEncoded();
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        // "%032x" keeps the leading zeros that BigInteger drops, so every digest has 32 digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
