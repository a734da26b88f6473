/* Stand-in for EaseMob 2.x EMConnectionListener (not served): told when the chat connection comes and goes. */
package com.easemob;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
