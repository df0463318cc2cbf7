package org.scribe.oauth;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verifier;

import java.util.UUID;

/**
 * Stand-in for scribe's OAuth 1.0a service to Twitter (sign-in service: plain stand-in, no network).
 * The authorization URL leads straight back to the app's callback with oauth_token and
 * oauth_verifier, as Twitter would after the user agreed; the verifier must then match the request
 * token for the access token to be given.
 */
public class OAuthService {
	private final String callback;

	public OAuthService(String callback) {
		this.callback = callback;
	}

	public Token getRequestToken() {
		return new Token(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}

	public String getAuthorizationUrl(Token requestToken) {
		return callback + "?oauth_token=" + requestToken.getToken() + "&oauth_verifier=" + verifierFor(requestToken);
	}

	public Token getAccessToken(Token requestToken, Verifier verifier) {
		if (!verifierFor(requestToken).equals(verifier.getValue())) {
			// Scribe throws OAuthException instead when Twitter refuses the verifier.
			throw new IllegalArgumentException("oauth_verifier does not match the request token");
		}
		return new Token("access-" + requestToken.getToken(), "secret-" + verifier.getValue());
	}

	public void signRequest(Token accessToken, OAuthRequest request) {
		// Only oauth_token is added; scribe's signRequest also adds the consumer key, nonce,
		// timestamp and signature.
		request.addOAuthParameter("oauth_token", accessToken.getToken());
	}

	private static String verifierFor(Token requestToken) {
		return Integer.toHexString((requestToken.getToken() + requestToken.getSecret()).hashCode());
	}
}
