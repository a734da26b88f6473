/*
 * Callback contract with two methods, each taking an account id and a list of picture URLs.
 */
package com.ixmerex.yijiashuo.commonInterface;

import java.util.ArrayList;

public interface IDealPic {
    void savePIc(String accountId,ArrayList<String> picUrlLists);
    void sharePIc(String accountId,ArrayList<String> picUrlLists);
}
