/*
 * Stand-in for the Xiaomi push SDK's logger interface (no registry serves it), written from the
 * app's callers.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
	void setTag(String tag);

	void log(String content);

	void log(String content, Throwable t);
}
