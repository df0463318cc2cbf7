package org.scribe.model;

/**
 * Stand-in for scribe's OAuthRequest to Twitter, with no network: send() answers Twitter's
 * verify_credentials for the access token the request was signed with, an account whose id and
 * screen name are derived from that token. Any other request gets Twitter's error object.
 */
public class OAuthRequest {
	private final String url;
	private String accessToken;

	public OAuthRequest(Verb verb, String url) {
		this.url = url;
	}

	/** OAuthService.signRequest puts the access token here as "oauth_token". */
	public void addOAuthParameter(String key, String value) {
		// Keys other than oauth_token are dropped; scribe keeps every oauth_ parameter and throws
		// on other names.
		if (key.equals("oauth_token")) {
			accessToken = value;
		}
	}

	public Response send() {
		if (accessToken == null) {
			return new Response("{\"errors\":[{\"message\":\"Bad Authentication data\",\"code\":215}]}");
		}
		if (!url.endsWith("/account/verify_credentials.json")) {
			return new Response("{\"errors\":[{\"message\":\"Sorry, that page does not exist\",\"code\":34}]}");
		}
		long id = accessToken.hashCode() & 0x7fffffffL;
		return new Response("{\"id\":" + id + ",\"screen_name\":\"user" + id + "\"}");
	}
}
