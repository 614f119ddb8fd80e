/*
 * Starts a process with its error output merged into its standard output, optionally in a working
 * directory, reads all the output into memory, waits for the process to end, and returns the text
 * in the platform default charset. Any exception yields "".
 */
package com.ixvovo.ucam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/** Runs a command and returns what it printed, or "" when it cannot run. */
public final class ShellCommand {
    private ShellCommand() {
    }

    public static String run(String[] command, String workDirectory) {
        try {
            // Merging the streams leaves one stream to drain.
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            File dir = workDirectory == null ? null : new File(workDirectory);
            // A null or non-directory path leaves the working directory at its default.
            if (dir != null && dir.isDirectory()) {
                builder.directory(dir);
            }
            Process process = builder.start();
            InputStream in = process.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            // The exit code is not checked, so whatever was printed is returned even when the
            // command fails.
            process.waitFor();
            return out.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
