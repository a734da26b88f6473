/* Stand-in for UMeng social share's SocializeEntity (not served): the share entity a share result carries. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
