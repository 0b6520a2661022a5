/*
 * A plain holder of one user's account fields; every field except extra starts as an empty string,
 * and toString shows every field except extra.
 */
package com.xm.bean;

/**
 * 用户数据
 *
 */
public final class User {
  public String username = "";
  public String uid = "";
  public String token = "";
  public String phone = "";
  public String extra;

  @Override
  public String toString() {
    return "XMUser [username="
        + username
        + ", uid="
        + uid
        + ", token="
        + token
        + ", phone="
        + phone
        + "]";
  }
}
