// Stands in for the Easemob chat SDK (com.easemob): told when the chat server is reached again or
// lost while logged in.
package com.easemob;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
