/*
 * Gson-mapped reply to a room join; isSuccess is true only when status equals ok ignoring case, so
 * a null status fails.
 */
package org.cocos2dx.cpp;

import com.google.gson.annotations.SerializedName;

public class JoinResponse {
	@SerializedName("attach_id")
	private String attachId;

	@SerializedName("status")
	private String status;
	private final String OK = "ok";

	public String getAttachId() {
		return attachId;
	}

	public boolean isSuccess() {
		return OK.equalsIgnoreCase(status);
	}

	public String getStatus() {
		return status;
	}
}
