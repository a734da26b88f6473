/*
 * Callback FriendsPrensenter calls so the view re-reads its lists or detail.
 */
package com.ixmerex.yijiashuo.friends;

public interface IMessage {
	public void refreshMessageInfo();
}
