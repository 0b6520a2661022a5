/*
 * Each result comes as a code and a message. Login reports 0 on success and 1005 when cancelled.
 */
package com.xm.callback;

/**
 * SDK回调接口，由游戏实现
 */
public interface SYRIVIOCallback {
	void initCallback(int code, String msg);
	void loginCallback(int code, String msg);
	void payCallback(int code, String msg);
	void logoutCallback(int code, String msg);
}
