/* Stand-in for EaseMob 2.x EaseMobException (not served): a chat service error. */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
