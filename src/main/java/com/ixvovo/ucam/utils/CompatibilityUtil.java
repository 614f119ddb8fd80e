package com.ixvovo.ucam.utils;

import android.content.Context;
import android.os.Build;

import com.ixvovo.Channels;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device facts the camera adapts to: memory, chip and distribution channel.
 */
public class CompatibilityUtil {
    private static final String TAG = "CompatibilityUtil";
    /** Devices with at most this much RAM (in kB) count as low-memory. */
    private static final long LOW_MEM_KB = 512 * 1024;

    /**
     * -1 means not read yet. The first call sets 0 before reading, so a failed read is not retried
     * and keeps answering 0.
     */
    private static long sTotalMem = -1;

    /**
     * Total RAM in kB from /proc/meminfo ("MemTotal:"), 0 when it can't be read.
     */
    public static synchronized long getTotalMem() {
        if (sTotalMem < 0) {
            sTotalMem = 0;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/meminfo"));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("MemTotal:")) {
                        // Keeps only the digits of the line, so "MemTotal:   1024000 kB" gives
                        // 1024000, in kB.
                        sTotalMem = Long.parseLong(line.replaceAll("[^0-9]", ""));
                        break;
                    }
                }
            } catch (IOException | NumberFormatException e) {
                LogUtils.error(TAG, "cannot read /proc/meminfo", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                }
            }
        }
        return sTotalMem;
    }

    public static boolean isLowMemDevice() {
        long total = getTotalMem();
        // An unreadable total (0) never counts as low memory. The limit of 524288 kB is 512 MB.
        return total > 0 && total <= LOW_MEM_KB;
    }

    /**
     * The channel the package was built for: its UMENG_CHANNEL meta-data, "Dev" when it has none.
     */
    public static String getUMengChannel(Context context) {
        return ManifestUtil.getMetaDataValue(context, "UMENG_CHANNEL", Channels.DEV);
    }

    public static boolean isMT6589() {
        return Build.HARDWARE != null && Build.HARDWARE.toLowerCase().contains("mt6589");
    }
}
