package com.ixvovo.ucam.net;

/**
 * The one setting through which every host the code names is read. Unset, each host stays as
 * written; set to a base such as "http://127.0.0.1:8080", every URL keeps its path and query and
 * goes to that base instead. Read it when the request is made, not into a static constant.
 */
public final class HostSetting {

	/** System property holding the base URL ("scheme://host[:port]") that replaces every host. */
	public static final String PROPERTY = "ucam.services.base";

	private HostSetting() {
	}

	/** The base URL set, or null when each host is used as written. */
	public static String base() {
		String base = System.getProperty(PROPERTY);
		// An empty property counts as unset.
		return base == null || base.length() == 0 ? null : base;
	}

	/** A full URL ("http://host:port/path?query"), or a host with a path and no scheme. */
	public static String url(String url) {
		String base = base();
		if (base == null || url == null) {
			return url;
		}
		int scheme = url.indexOf("://");
		// Without a scheme the host starts at the first character.
		int start = scheme < 0 ? 0 : scheme + 3;
		int end = start;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		return base + url.substring(end);
	}

	/** A bare host ("config-server.example"): the base's host[:port] when set. */
	public static String host(String host) {
		String base = base();
		if (base == null) {
			return host;
		}
		int scheme = base.indexOf("://");
		return scheme < 0 ? base : base.substring(scheme + 3);
	}
}
