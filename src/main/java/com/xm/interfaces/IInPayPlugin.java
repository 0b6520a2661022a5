/*
 * Single payment entry point: an implementation receives the filled XMPayParam and carries out the
 * purchase.
 */
package com.xm.interfaces;

import com.xm.bean.XMPayParam;

/**
 * 支付插件接口
 */
public interface IInPayPlugin {
	void pay(XMPayParam payParam);
}
