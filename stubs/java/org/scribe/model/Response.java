package org.scribe.model;

/**
 * Stand-in for scribe's Response: the body an OAuthRequest was answered with.
 */
public class Response {
	private final String body;

	Response(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}
}
