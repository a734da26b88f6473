/*
 * Keeps one ShareUtil per share name in a static map and creates it on first request, so later
 * calls with the same name, null included, return that instance.
 */
package com.talterel.android.util;

import java.util.HashMap;

public class ShareBoardFactory {
    private static final HashMap<String, ShareUtil> shareHashMap = new HashMap<>();
    public static ShareUtil getShareUtil(String shareName){
        ShareUtil shareUtil = shareHashMap.get(shareName);
        if(shareUtil == null){
            shareUtil = new ShareUtil();
            shareHashMap.put(shareName,shareUtil);
        }
        return  shareUtil;
    }
}
