/*
 * Holds one message-list entry, four Strings and two int codes, set in the constructor and exposed
 * through getters with no setters.
 */
package com.ixmerex.yijiashuo.model;

public class MessageListModel {
	private String accountId;
	private String id;
	private String image;
	/**
	 * readStatus and type are stored as given, and the class assigns no meaning or range to these
	 * codes.
	 */
	private int readStatus;
	private String title;
	private int type;

	public MessageListModel(String accountId, String id, String image,
			int readStatus, String title, int type) {
		super();
		this.accountId = accountId;
		this.id = id;
		this.image = image;
		this.readStatus = readStatus;
		this.title = title;
		this.type = type;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

}
