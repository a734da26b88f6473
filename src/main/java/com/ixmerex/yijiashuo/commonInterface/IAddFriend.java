/*
 * Callback contract: three hooks, taking name/tag/URL strings, nothing, or a tag.
 */
package com.ixmerex.yijiashuo.commonInterface;

public interface IAddFriend {
    void callTel(String name,String tag,String url);
    void openNotify();
    void friendForTel(String tag);
}
