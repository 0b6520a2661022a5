/*
 * Holds the order a game submits for payment: product id and name, price, the game's own order id,
 * extra info and the game name, all as public fields.
 */
package com.xm.bean;

/**
 * 支付参数，由游戏填写
 */
public final class XMPayParam {
	public String productId;
	public String productName;
	public float price;
	public String cpOrderId;
	public String extInfo;
	public String gameName;
}
