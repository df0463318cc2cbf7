package org.scribe.model;

/**
 * Stand-in for scribe's Verb, the HTTP method of an OAuthRequest.
 */
public enum Verb {
	/**
	 * Only GET here; scribe's Verb also has POST, PUT and DELETE.
	 */
	GET
}
