/*
 * Lists the JVM's live threads as text taken from the platform ThreadMXBean.
 */
package net.garsator.utils;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

public class ReflectionUtils {

	/**
	 * One line a thread of this JVM: id, name, state, and daemon when it is one.
	 */
	public static String getThreadInfo() {
		final StringBuilder reply = new StringBuilder();
		for (final ThreadInfo thread : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
			reply.append(thread.getThreadId() + "\t" + thread.getThreadName() + " -> " + thread.getThreadState()
					+ (thread.isDaemon() ? " daemon" : "") + "\n");
		}
		return reply.toString();
	}
}
