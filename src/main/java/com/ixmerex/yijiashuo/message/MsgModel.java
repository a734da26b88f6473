/*
 * Holds one message as built by MsgManager. Every field is set once in the constructor and only
 * read afterwards. The time and the read count are kept as the server's strings, and nothing is
 * parsed or checked.
 */
package com.ixmerex.yijiashuo.message;

public class MsgModel {
	private String title;
	private String content;
	private String coverImage;
	private String messageTime;
	private String readNumber;

	public MsgModel(String title, String content, String coverImage,
			String messageTime, String readNumber) {
		this.title = title;
		this.content = content;
		this.coverImage = coverImage;
		this.messageTime = messageTime;
		this.readNumber = readNumber;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public String getReadNumber() {
		return readNumber;
	}

	
}
