// Stand-in for the VideoKit native ffmpeg library: instead of calling into JNI, run() starts the
// command line as a process of the system's ffmpeg program and waits for it. As the library does,
// the filters work on the stored frame and the clip keeps the input's rotation: the program turns
// its input upright unless "-noautorotate" stands before "-i", so run() adds it after args[0].
package com.syllogismobile.jni;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoKit {

    private static final String TAG = "VideoKit";

    public VideoKit() {
    }

    /**
     * Runs args (args[0] is "ffmpeg") with "-noautorotate" ahead of the rest and returns the
     * process's exit code, or -1 when it could not be run.
     */
    public int run(String[] args) {
        List<String> command = new ArrayList<>(Arrays.asList(args));
        command.add(1, "-noautorotate");
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);
        try {
            // The program is looked up on the PATH of the machine running the tests, whereas the
            // library carries ffmpeg in its own native code.
            Process process = builder.start();
            // ffmpeg gets no input, so it never waits on stdin.
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    Log.i(TAG, line);
                }
            } finally {
                reader.close();
            }
            return process.waitFor();
        } catch (IOException e) {
            Log.e(TAG, "Could not run " + args[0], e);
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e(TAG, "Interrupted while waiting for " + args[0], e);
            return -1;
        }
    }
}
