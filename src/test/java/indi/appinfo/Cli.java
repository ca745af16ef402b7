/*
 * Starts the appinfo command as a child process, with stdout and stderr sent to fresh temporary
 * files, and packs the captured text and the exit code into an unchangeable result. start only
 * launches the process and leaves stdin open, for a test that must type while appinfo waits.
 * runWith writes the optional stdin text, closes stdin, waits, then reads both files. run is
 * runWith with no extra environment.
 */
package indi.appinfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Runs stubs/appinfo, the command a user types, in a process of its own. */
class Cli {
    /**
     * Both texts are the whole content of the redirected files, decoded as UTF-8.
     */
    final String out, err;
    final int code;

    private Cli(String out, String err, int code) {
        this.out = out;
        this.err = err;
        this.code = code;
    }

    static Process start(Map<String, String> env, File out, File err, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of("stubs/appinfo"));
        command.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(command).redirectOutput(out).redirectError(err);
        // The given entries are added to the environment that the process inherits, so they
        // override single variables rather than replacing the whole environment.
        pb.environment().putAll(env);
        return pb.start();
    }

    /** Runs appinfo with the given lines piped to it; null pipes nothing. */
    static Cli runWith(Map<String, String> env, String stdin, String... args) throws Exception {
        File out = File.createTempFile("appinfo", ".out"), err = File.createTempFile("appinfo", ".err");
        Process p = start(env, out, err, args);
        if (stdin != null)
            p.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
        // stdin is closed even when nothing was written, so appinfo sees end of input instead of
        // waiting for more.
        p.getOutputStream().close();
        // The files are read only after waitFor, when the process has finished writing them.
        int code = p.waitFor();
        return new Cli(read(out), read(err), code);
    }

    static Cli run(String stdin, String... args) throws Exception {
        return runWith(Map.of(), stdin, args);
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
