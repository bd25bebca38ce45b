/*
 * Packed alone into ManualAddPluginTest's in-memory bundle; that test finds what start creates by
 * walking osgi-cache, while stop does nothing.
 */
package net.garsator.farmer.plugin;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator of the test's bundle: starting leaves the file "started" in the bundle's data area.
 */
public class MarkActivator implements BundleActivator {

	@Override
	public void start(final BundleContext context) throws Exception {
		context.getDataFile("started").createNewFile();
	}

	@Override
	public void stop(final BundleContext context) {
	}
}
