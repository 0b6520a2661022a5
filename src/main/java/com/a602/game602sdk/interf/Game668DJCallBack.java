/*
 * Callbacks the host game receives for SDK init, payment and exit outcomes.
 */
package com.a602.game602sdk.interf;

public interface Game668DJCallBack {


    void initSdkSucess();
    void initSdkFial();
    void paySucess();
    void payFial();
    void payCancel();
    void exitSucess();
    void exitCancel();
    void exitFial();



}
