package com.common;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Holds one user and one tweet. Nothing is validated, so each getter returns null until its setter
 * has run.
 */
public class UserProfile {
	private String userId;
	private String userName;
	private String userImgUrl;
	private Bitmap userImgBitmap;
	private String userEmaildId;
	private String userTwiteId;
	private String userTweetText;
	private String createdAt;
	private ArrayList<String> entitiesList;

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the userImgUrl
	 */
	public String getUserImgUrl() {
		return userImgUrl;
	}

	/**
	 * @param userImgUrl
	 *            the userImgUrl to set
	 */
	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}

	/**
	 * @return the userImgBitmap
	 */
	public Bitmap getUserImgBitmap() {
		return userImgBitmap;
	}

	/**
	 * @param userImgBitmap
	 *            the userImgBitmap to set
	 */
	public void setUserImgBitmap(Bitmap userImgBitmap) {
		this.userImgBitmap = userImgBitmap;
	}

	/**
	 * @return the userEmaildId
	 */
	public String getUserEmaildId() {
		return userEmaildId;
	}

	/**
	 * @param userEmaildId
	 *            the userEmaildId to set
	 */
	public void setUserEmaildId(String userEmaildId) {
		this.userEmaildId = userEmaildId;
	}

	/**
	 * @return the userTwiteId
	 */
	public String getUserTwiteId() {
		return userTwiteId;
	}

	/**
	 * @param userTwiteId
	 *            the userTwiteId to set
	 */
	public void setUserTwiteId(String userTwiteId) {
		this.userTwiteId = userTwiteId;
	}

	/**
	 * @return the userTweetText
	 */
	public String getUserTweetText() {
		return userTweetText;
	}

	/**
	 * @param userTweetText
	 *            the userTweetText to set
	 */
	public void setUserTweetText(String userTweetText) {
		this.userTweetText = userTweetText;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes show through
	 * getUrlEntitiesList.
	 */
	public void setUrlEntitiesList(ArrayList<String> urlEntitiesList) {
		this.entitiesList = urlEntitiesList;
	}

	/**
	 * Returns the list passed to setUrlEntitiesList, or null if it was never called.
	 */
	public ArrayList<String> getUrlEntitiesList() {
		return entitiesList;
	}

	/**
	 * @param createdAt
	 *            the createdAt to set
	 */
	public void setCreatedAt(String createdAt) {
		// Kept as the raw string; nothing here parses or checks its format.
		this.createdAt = createdAt;
	}

	/**
	 * @return the createdAt
	 */
	public String getCreatedAt() {
		return createdAt;
	}
}
