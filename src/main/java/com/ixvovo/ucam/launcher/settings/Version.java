/*
 * Parses dotted version text into three numeric parts and a build tag, and orders two versions by
 * comparing those parts in turn.
 */
package com.ixvovo.ucam.launcher.settings;

public class Version {
	private int major;
	private int minor;
	private int micro;
	private String build;

	private Version(int major, int minor, int micro, String build) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
		this.build = build;
	}

	public static Version fromString(String text) {
		// Missing parts fall back to 0, or to an empty build, and parts after the fourth are
		// dropped, so "1.2.3.4.5" gives 1, 2, 3 and build "4".
		String[] sa = text.split("\\.");
		int major = 0;
		if (sa.length > 0) {
			major = getInt(sa[0]);
		}
		int minor = 0;
		if (sa.length > 1) {
			minor = getInt(sa[1]);
		}
		int micro = 0;
		if (sa.length > 2) {
			micro = getInt(sa[2]);
		}
		String build = "";
		if (sa.length > 3) {
			build = sa[3];
		}

		return new Version(major, minor, micro, build);
	}

	private static int getInt(String text) {
		// Text that does not parse counts as 0, so "1.x.3" reads as 1.0.3.
		int result = 0;
		try {
			result = Integer.parseInt(text);
		} catch (Exception e) {
		}
		return result;
	}

	public boolean isNewerThan(Version other) {
		if (this.major > other.major) {
			return true;
		} else if (this.major < other.major) {
			return false;
		}

		if (this.minor > other.minor) {
			return true;
		} else if (this.minor < other.minor) {
			return false;
		}

		if (this.micro > other.micro) {
			return true;
		} else if (this.micro < other.micro) {
			return false;
		}

		// Only when all numbers tie is the build compared as text, so build "b" is newer than "a",
		// and equal versions give false.
		return this.build.compareTo(other.build) > 0;
	}
}
