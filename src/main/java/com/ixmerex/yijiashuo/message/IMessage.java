/*
 * Callbacks that receive the newest friend message and the newest other message; either may be
 * null.
 */
package com.ixmerex.yijiashuo.message;

public interface IMessage {
	public void refreshFirendMsg(MsgModel msg);
	public void refreshOtherMsg(MsgModel msg);
}
