/*
 * Holds a friend found on a social network: the network's id, the matching app user id, a display
 * name and a picture address. All are read-only.
 */
package com.fennevio.android.business;

/**
 * A friend found on Facebook or Twitter. id is the friend on that network, myTTId the FenneVio
 * user id (JSON key "my_t_t_id").
 */
public class SocialFriend {

	private long id;
	private long myTTId;
	private String name;
	private String pictureUrl;

	public SocialFriend() {
	}

	public long getId() {
		return id;
	}

	public long getMyTTId() {
		return myTTId;
	}

	public String getName() {
		return name;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}
}
