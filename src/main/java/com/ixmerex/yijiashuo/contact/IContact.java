/*
 * Callback the contact presenter calls after each load attempt, successful or not.
 */
package com.ixmerex.yijiashuo.contact;

public interface IContact {
public void refreshContactInfo();
}
