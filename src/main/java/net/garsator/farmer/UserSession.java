/*
 * Plain mutable holder: setters fill in the url, OAuth values and user client as sign-in proceeds,
 * and only the url, the client and the advanced flag can be read back.
 */
package net.garsator.farmer;

import net.garsator.client.rest.GarsatorUserClient;

/**
 * What the console keeps for one terminal session: backend url, OAuth token and session, the
 * signed-in user's client and the advanced flag.
 */
public class UserSession {

	private boolean advancedUser;

	/**
	 * Used until setGarsatorBackendUrl replaces it.
	 */
	private String garsatorBackendUrl = "https://backend.example";

	/**
	 * Null until setGarsatorUserClient is called.
	 */
	private GarsatorUserClient garsatorUserClient = null;

	/**
	 * Written only; no getter returns this or the token, so they appear only in toString.
	 */
	private String oauthSession = null;

	private String oauthToken = null;

	private final String sessionId;

	public UserSession(final String sessionId, final boolean advancedUser) {
		this.sessionId = sessionId;
		this.advancedUser = advancedUser;
	}

	public String getGarsatorBackendUrl() {
		return garsatorBackendUrl;
	}

	public GarsatorUserClient getGarsatorUserClient() {
		return garsatorUserClient;
	}

	public boolean isAdvancedUser() {
		return advancedUser;
	}

	public void setAdvancedUser(final boolean advancedUser) {
		this.advancedUser = advancedUser;
	}

	public void setGarsatorBackendUrl(final String garsatorBackendUrl) {
		this.garsatorBackendUrl = garsatorBackendUrl;
	}

	public void setGarsatorUserClient(final GarsatorUserClient garsatorUserClient) {
		this.garsatorUserClient = garsatorUserClient;
	}

	public void setOauthSession(final String oauthSession) {
		this.oauthSession = oauthSession;
	}

	public void setOauthToken(final String oauthToken) {
		this.oauthToken = oauthToken;
	}

	@Override
	public String toString() {
		// Prints the token and session in full, while the user client part shows only its url and
		// flag.
		return "UserSession [sessionId=" + sessionId + ", garsatorBackendUrl=" + garsatorBackendUrl + ", oauthToken="
				+ oauthToken + ", oauthSession=" + oauthSession + ", garsatorUserClient=" + garsatorUserClient
				+ ", advancedUser=" + advancedUser + "]";
	}
}
