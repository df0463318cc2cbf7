package org.scribe.model;

/**
 * Stand-in for scribe's Verifier: the oauth_verifier handed back to the app's callback.
 */
public class Verifier {
	private final String value;

	public Verifier(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
