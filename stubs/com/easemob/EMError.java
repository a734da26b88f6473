/* Stand-in for EaseMob 2.x EMError (not served): chat service error codes. */
package com.easemob;

public class EMError {
    /** The account signed in on another device. */
    public static final int CONNECTION_CONFLICT = -1014;
}
