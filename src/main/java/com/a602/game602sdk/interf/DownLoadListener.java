/*
 * Callback pair that reports whether a download request succeeded or failed.
 */
package com.a602.game602sdk.interf;

public interface DownLoadListener {

    void onFail();
    void onSucsess();

}
