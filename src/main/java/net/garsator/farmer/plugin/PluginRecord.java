/*
 * Plain bean filled through setters and read by PluginFramework.runPlugin, which uses the title
 * only in its error message.
 */
package net.garsator.farmer.plugin;

/**
 * A plugin to install: its title, the URL of its bundle and the credentials for that URL.
 */
public class PluginRecord {

	private String bundleUrl;

	private String password;

	private String title;

	/**
	 * When null, runPlugin sends no Authorization header and never reads the password.
	 */
	private String username;

	public String getBundleUrl() {
		return bundleUrl;
	}

	public String getPassword() {
		return password;
	}

	public String getTitle() {
		return title;
	}

	public String getUsername() {
		return username;
	}

	public void setBundleUrl(final String bundleUrl) {
		this.bundleUrl = bundleUrl;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setUsername(final String username) {
		this.username = username;
	}
}
