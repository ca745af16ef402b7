/*
 * Runs appinfo in a separate process through Cli and checks its exact stdout, stderr and exit code
 * for help, version, an unknown option, -size and -md5. The @BeforeClass method makes two
 * temporary files before any test, and the tests share them. The files are passed as arguments or
 * as piped lines. One test starts the process itself so that it can type into stdin only once
 * appinfo has printed its prompt.
 */
package indi.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs that need no installed package: help, version, options, -size and -md5. */
public class AppInfoTest {
    /**
     * three holds the ten bytes of "appinfo 3\n" and empty holds none. Both are made once, and the
     * tests only read them.
     */
    private static File three, empty;

    @BeforeClass
    public static void files() throws Exception {
        three = File.createTempFile("three", ".txt");
        // Writing the text as UTF-8 fixes the file at 10 bytes (7 letters, a space, the digit and
        // the newline), which is the size -size must print for it.
        Files.write(three.toPath(), "appinfo 3\n".getBytes(StandardCharsets.UTF_8));
        empty = File.createTempFile("empty", ".txt");
    }

    @Test
    public void helpPrintsTheOptionsAndExitsZero() throws Exception {
        Cli r = Cli.run(null, "-h");
        assertTrue(r.out, r.out.startsWith("appinfo 命令用于显示apk的相关信息"));
        assertTrue(r.out, r.out.contains("-uip       包名 包名……  禁止卸载"));
        // Asking for help exits 0, while running with no argument prints the same kind of text and
        // exits 22.
        assertEquals(0, r.code);
    }

    @Test
    public void noArgumentPrintsHelpAndExits22() throws Exception {
        Cli r = Cli.run(null);
        assertTrue(r.out, r.out.contains("用法："));
        assertEquals(22, r.code);
    }

    @Test
    public void versionPrintsTheDate() throws Exception {
        Cli r = Cli.run(null, "--version");
        assertEquals("2021-09-24（48）\n", r.out);
        assertEquals(0, r.code);
    }

    @Test
    public void unknownOptionExits22() throws Exception {
        // The unknown -x comes after a valid job and its file, yet the run still ends with 22;
        // only stderr and the code are checked.
        Cli r = Cli.run(null, "-size", three.getPath(), "-x");
        assertEquals("! 未知选项: -x,请用 -h, --help 获得帮助\n", r.err);
        assertEquals(22, r.code);
    }

    @Test
    public void sizePrintsBytesAndMarksMissingFiles() throws Exception {
        // The missing file is in the middle: its name goes to stderr behind "! ", the other two
        // sizes still print in order, and the run exits 2.
        Cli r = Cli.run(null, "-size", three.getPath(), "/nonexistent", empty.getPath());
        assertEquals("10\n0\n", r.out);
        assertEquals("! /nonexistent\n", r.err);
        assertEquals(2, r.code);
    }

    @Test
    public void sizeReadsPipedLines() throws Exception {
        // Joining a File with a string uses its path, so each piped line is one path.
        Cli r = Cli.run(three + "\n" + empty + "\n", "-size");
        assertEquals("10\n0\n", r.out);
        assertEquals(0, r.code);
    }

    @Test
    public void sizeWithNothingPipedExits5() throws Exception {
        // A null stdin makes Cli close the pipe at once, so appinfo reads an empty input and exits
        // 5 instead of waiting.
        Cli r = Cli.run(null, "-size");
        assertEquals("! 标准输出的文件为空\n", r.err);
        assertEquals(5, r.code);
    }

    @Test
    public void sizeDashWaitsForTypedLines() throws Exception {
        File out = File.createTempFile("appinfo", ".out"), err = File.createTempFile("appinfo", ".err");
        // Cli.start is used instead of run, because run closes stdin before the prompt could
        // appear.
        Process p = Cli.start(Map.of(), out, err, "-size", "-");
        // The wait is capped at two minutes, so a missing prompt ends the loop and the asserts
        // below fail instead of the test hanging.
        long end = System.currentTimeMillis() + 120_000;
        // Nothing is typed until the prompt shows that appinfo waits.
        while (!Cli.read(out).contains("- 请从键盘输入文件进行查询") && System.currentTimeMillis() < end)
            Thread.sleep(200);
        OutputStream in = p.getOutputStream();
        in.write((three + "\n").getBytes(StandardCharsets.UTF_8));
        // Closing stdin ends the typed input; without it appinfo would keep waiting and waitFor
        // would never return.
        in.close();
        assertEquals(0, p.waitFor());
        assertEquals("- 请从键盘输入文件进行查询\n10\n", Cli.read(out));
    }

    @Test
    public void md5PrintsAllDigitsOfEachFileAndReadsPipedLines() throws Exception {
        Cli r = Cli.run(null, "-md5", three.getPath(), empty.getPath());
        // Each digest is 32 hex digits with leading zeros kept; d41d8cd98f00b204e9800998ecf8427e
        // is the MD5 of zero bytes, so it belongs to the empty file.
        assertEquals("0f727e81825253109bcc0a00160f6d9f\nd41d8cd98f00b204e9800998ecf8427e\n", r.out);
        assertEquals(0, r.code);
        r = Cli.run(three + "\n", "-md5");
        assertEquals("0f727e81825253109bcc0a00160f6d9f\n", r.out);
    }
}
