/*
 * Holds two public string constants for download URLs.
 */
package com.ixvovo.ucam.utils;

public class KddiDownloadUrl {
    public static final String OCR_DOWNLOAD_URL = "";
    public static final String UCAM_DOWNLOAD_URL = "";
}
