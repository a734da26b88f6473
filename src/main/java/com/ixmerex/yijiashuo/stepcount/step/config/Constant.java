package com.ixmerex.yijiashuo.stepcount.step.config;

/**
 * 记录类
 *
 */

public class Constant {
    /**
     * 广播，从客户端接收步数来源
     */
    public static final int MSG_FROM_CLIENT = 0;
    /**
     * 服务端返回步数的消息
     */
    public static final int MSG_FROM_SERVER = 1;
    /**
     * Message code; keep it distinct from the client and server codes.
     */
    public static final int REQUEST_SERVER=2;
}
