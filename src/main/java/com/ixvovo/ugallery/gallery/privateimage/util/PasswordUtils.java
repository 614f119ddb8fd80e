/*
 * Stores the private album's password as the SHA-256 digest of its UTF-8 bytes, in one hidden file
 * under external storage. savePassword writes the digest, checkPassword reads the whole file back
 * and compares it with the digest of the given text, and deletePasswordFile removes it. Each
 * method finds the file afresh through getPasswordFile, so the file is the only state they share.
 */
package com.ixvovo.ugallery.gallery.privateimage.util;

import com.ixvovo.ucam.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The private album's password, kept as a SHA-256 digest in a hidden file on the external
 * storage; the album is locked while that file exists.
 */
public class PasswordUtils {
	private static final String PASSWORD_FILE = ".ugallery_private/.password";

	public static File getPasswordFile() {
		return new File(StorageUtils.EXTERNAL_STORAGE_DIRECTORY, PASSWORD_FILE);
	}

	public static boolean isPasswordFileExist() {
		return getPasswordFile().isFile();
	}

	public static boolean savePassword(String password) {
		File file = getPasswordFile();
		// The result of mkdirs is ignored; if the folder can't be made, the FileOutputStream below
		// throws and the method returns false.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			// Opening the stream truncates any existing file, so a new password replaces the old
			// digest.
			out = new FileOutputStream(file);
			out.write(digest(password));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static boolean checkPassword(String password) {
		File file = getPasswordFile();
		// When the file is missing its length is 0, and the FileInputStream then throws
		// FileNotFoundException, which makes the result false.
		byte[] stored = new byte[(int) file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int read = 0;
			// A single read may return fewer bytes than asked, so reading loops until the buffer
			// is full; end of stream before that returns false.
			while (read < stored.length) {
				int n = in.read(stored, read, stored.length - read);
				if (n < 0) {
					return false;
				}
				read += n;
			}
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// isEqual also compares lengths, so a file of any size other than the 32-byte digest never
		// matches.
		return MessageDigest.isEqual(stored, digest(password));
	}

	public static boolean deletePasswordFile() {
		return getPasswordFile().delete();
	}

	private static byte[] digest(String password) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256 and UTF-8, so both checked exceptions are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
