// Stands in for the Easemob chat SDK (com.easemob): result listener of login, send and logout.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
