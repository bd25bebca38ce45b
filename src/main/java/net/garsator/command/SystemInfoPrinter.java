/*
 * Reads the JVM's operating-system bean and the default file system's stores into one multi-line
 * text, with sizes in whole megabytes.
 */
package net.garsator.command;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;

/**
 * Operating system, processors, memory and disks of this machine.
 */
public class SystemInfoPrinter {

	private static final long MEGABYTE = 1024L * 1024L;

	public static String getSystemInfo() {
		// The cast needs the com.sun.management bean of the running JDK; on another runtime it can
		// throw ClassCastException.
		final com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory
				.getOperatingSystemMXBean();
		final StringBuilder reply = new StringBuilder();
		reply.append("operating system: " + os.getName() + " " + os.getVersion() + " " + os.getArch() + "\n");
		// The load average is negative when the platform cannot give one.
		reply.append("processors: " + os.getAvailableProcessors() + ", load average " + os.getSystemLoadAverage() + "\n");
		// Integer division drops the remainder, so 1,572,864 bytes shows as 1 MB.
		reply.append("memory: " + os.getTotalMemorySize() / MEGABYTE + " MB total, " + os.getFreeMemorySize() / MEGABYTE
				+ " MB free\n");
		reply.append("disks:\n");
		for (final FileStore store : FileSystems.getDefault().getFileStores()) {
			try {
				// Stores that report zero total space, such as pseudo file systems, are left out.
				if (store.getTotalSpace() > 0) {
					reply.append("\t" + store + " [" + store.type() + "] " + store.getTotalSpace() / MEGABYTE + " MB total, "
						+ store.getUsableSpace() / MEGABYTE + " MB usable\n");
				}
			} catch (final IOException e) {
				reply.append("\t" + store + " [" + store.type() + "] not readable\n");
			}
		}
		return reply.toString();
	}
}
