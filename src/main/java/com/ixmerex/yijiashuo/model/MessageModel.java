/*
 * Holds one message record with its account, building and develop ids, a parent message id and the
 * text, set once by the constructor and read through getters.
 */
package com.ixmerex.yijiashuo.model;

public class MessageModel {
	private String accountId;
	private String buildingId;
	private int confirmStatus;
	private String developId;
	/**
	 * fatherMessageId is only a String here, and the class does no lookup of the parent;
	 * confirmStatus is likewise an int stored without checks.
	 */
	private String fatherMessageId;
	private String id;
	private String message;
	
	public MessageModel(String accountId, String buildingId,
			int confirmStatus, String developId, String fatherMessageId,
			String id, String message) {
		super();
		this.accountId = accountId;
		this.buildingId = buildingId;
		this.confirmStatus = confirmStatus;
		this.developId = developId;
		this.fatherMessageId = fatherMessageId;
		this.id = id;
		this.message = message;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getBuildingId() {
		return buildingId;
	}

	public int getConfirmStatus() {
		return confirmStatus;
	}

	public String getDevelopId() {
		return developId;
	}

	public String getFatherMessageId() {
		return fatherMessageId;
	}

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}
	
	
}
