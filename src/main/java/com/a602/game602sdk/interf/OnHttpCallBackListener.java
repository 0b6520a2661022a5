/*
 * Receives a request's parsed result or its error code, then onLockOpen.
 */
package com.a602.game602sdk.interf;

public interface OnHttpCallBackListener {

    void onSucsess(Object object);
    void onError(int error,String sError);
    void onLockOpen();

}
