/*
 * Shared by the tests. trapExit installs a JVM-wide security manager that throws ExitCalled in
 * place of System.exit, so the app's exit call can be caught and its status checked without ending
 * the test run; each trapExit must be paired with releaseExit, as the tests do in @After.
 * makeVideo runs the external ffmpeg program, which must be on the path, and writes real files.
 */
package pe.talrolor.videocrop;

import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helpers: short videos made with Debian's ffmpeg, and a trap for the app's System.exit.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** Thrown in place of System.exit while the trap is set. */
    static final class ExitCalled extends SecurityException {
        /**
         * The code passed to System.exit; the tests expect 0.
         */
        final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            // An empty check lets every other permission through, so the manager blocks only exit.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
    }

    static void releaseExit() {
        // With no manager set, a later System.exit ends the JVM as usual.
        System.setSecurityManager(null);
    }

    /**
     * Writes a test-pattern video of the given size and length; rotate is the display rotation that
     * Android will report (0, 90 or 270).
     */
    static File makeVideo(File file, int width, int height, int seconds, boolean sound, int rotate)
            throws IOException, InterruptedException {
        file.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi",
                "-i", "testsrc=size=" + width + "x" + height + ":rate=10:duration=" + seconds));
        if (sound) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:a", "aac"));
        }
        // A rotated video is first encoded to a separate "unrotated-" file and then copied to the
        // final path with the tag; with rotate 0 it is written straight to the final path.
        File encoded = rotate == 0 ? file : new File(file.getParentFile(), "unrotated-" + file.getName());
        cmd.addAll(Arrays.asList("-pix_fmt", "yuv420p", "-f", "mp4", encoded.getAbsolutePath()));
        run(cmd);
        if (rotate != 0) {
            // ffmpeg 5.1 drops a rotate tag given while encoding, so it goes on a stream copy; the
            // matrix it writes is one that Android reads as 360 - rotate.
            run(Arrays.asList("ffmpeg", "-y", "-v", "error", "-i", encoded.getAbsolutePath(), "-c", "copy",
                    "-metadata:s:v", "rotate=" + (360 - rotate), "-f", "mp4", file.getAbsolutePath()));
            encoded.delete();
        }
        return file;
    }

    private static void run(List<String> cmd) throws IOException, InterruptedException {
        // inheritIO sends ffmpeg's messages to the test console; a non-zero exit becomes an
        // IOException naming the command.
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
            throw new IOException("failed: " + cmd);
        }
    }
}
