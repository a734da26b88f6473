/*
 * Callback contract taking a share title, content and URL as strings.
 */
package com.ixmerex.yijiashuo.commonInterface;

public interface IShareStep {
    void shareStep(String shareTitle,String shareContent,String shareUrl);
}
