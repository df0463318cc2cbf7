package org.scribe.builder;

import org.scribe.oauth.OAuthService;

/**
 * Stand-in for scribe's ServiceBuilder: builds the stand-in OAuthService from the app's callback URL.
 */
public class ServiceBuilder {
	private String callback;

	/** The stand-in service is always Twitter's. */
	public ServiceBuilder provider(Class<?> apiClass) {
		return this;
	}

	/** The stand-in signs nothing, so the key is not kept. */
	public ServiceBuilder apiKey(String apiKey) {
		// Nor is the key checked; scribe's apiKey throws on an empty one.
		return this;
	}

	/** The stand-in signs nothing, so the secret is not kept. */
	public ServiceBuilder apiSecret(String apiSecret) {
		return this;
	}

	public ServiceBuilder callback(String callback) {
		this.callback = callback;
		return this;
	}

	public OAuthService build() {
		return new OAuthService(callback);
	}
}
