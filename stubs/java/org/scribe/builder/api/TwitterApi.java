package org.scribe.builder.api;

/**
 * Stand-in for scribe's TwitterApi, the provider ServiceBuilder is given. The stand-in service
 * reaches no endpoint, so it carries nothing.
 */
public class TwitterApi {
}
