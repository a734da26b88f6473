/* Stand-in for UMeng social share's SocializeConfig (not served): the share service's settings; no toasts are shown here. */
package com.umeng.socialize.bean;

public class SocializeConfig {

    public void closeToast() {
    }
}
