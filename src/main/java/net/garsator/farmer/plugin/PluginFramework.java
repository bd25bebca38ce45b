/*
 * Keeps one lazily created Felix framework. setStoragePath must come before the first runPlugin,
 * which starts the framework with that bundle cache and then installs and starts each plugin
 * bundle. stop shuts the framework down and drops it, so the next runPlugin builds a fresh one.
 */
package net.garsator.farmer.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * The OSGi framework (Apache Felix) that runs the plugins, with its bundle cache at the storage
 * path. It is started by the first plugin and stopped with the beans.
 */
public class PluginFramework {

	private Framework framework = null;

	private String storagePath;

	/**
	 * Installs the bundle read from the record's URL, sending username and password as HTTP basic
	 * authentication when a username is given, and starts it.
	 */
	public synchronized void runPlugin(final PluginRecord plugin) throws BundleException {
		if (framework == null) {
			final Map<String, String> configuration = new HashMap<>();
			configuration.put(Constants.FRAMEWORK_STORAGE, storagePath);
			// The storage path is read only here, so a later setStoragePath affects only the next
			// framework.
			framework = new FrameworkFactory().newFramework(configuration);
			framework.start();
		}
		try {
			final URLConnection connection = new URL(plugin.getBundleUrl()).openConnection();
			if (plugin.getUsername() != null) {
				// The header value is username:password in UTF-8, Base64-encoded; a null password
				// goes out as the text "null".
				connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
						(plugin.getUsername() + ":" + plugin.getPassword()).getBytes(StandardCharsets.UTF_8)));
			}
			try (InputStream bundleStream = connection.getInputStream()) {
				// The URL also serves as the bundle location; OSGi returns the bundle already
				// installed at a location instead of installing it twice.
				final Bundle bundle = framework.getBundleContext().installBundle(plugin.getBundleUrl(), bundleStream);
				bundle.start();
			}
		} catch (final IOException e) {
			throw new BundleException("reading plugin " + plugin.getTitle() + " from " + plugin.getBundleUrl(), e);
		}
	}

	public void setStoragePath(final String storagePath) {
		this.storagePath = storagePath;
	}

	public synchronized void stop() throws BundleException, InterruptedException {
		if (framework != null) {
			framework.stop();
			// Zero waits without a time limit before the framework is dropped.
			framework.waitForStop(0);
			framework = null;
		}
	}
}
