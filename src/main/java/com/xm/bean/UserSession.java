/*
 * A process-wide singleton that caches the signed-in user's name, id, token and phone; all four
 * start as empty strings, and clear sets them back to empty.
 */
package com.xm.bean;

/**
 * 用户数据缓存类
 */
public final class UserSession {

  private static UserSession instance;

  private UserSession() {}

  /**
   * The instance is created on the first call and then reused, so every caller shares the same
   * cached fields.
   */
  public static UserSession getInstance() {
    if (instance == null) {
      instance = new UserSession();
    }
    return instance;
  }

  private String username = "";
  private String uid = "";
  private String token = "";
  private String phone = "";

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  private String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  /**
   * Resets the fields to empty strings rather than null, so after this call the getters return ""
   * just as they did before any setter ran.
   */
  public void clear() {
    username = "";
    uid = "";
    phone = "";
    token = "";
  }
}
