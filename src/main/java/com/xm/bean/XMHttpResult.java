/*
 * Carries one HTTP reply: an integer code, a message, a data string, an optional exception and an
 * optional User, each filled through its setter. Until they are set, code is -1, message and data
 * are empty strings, and exception and user are null.
 */
package com.xm.bean;

/**
 * http返回的bean
 *
 */
public final class XMHttpResult {

  private static int codeMarker0;
  private static int codeMarker10 = 10;
  private static int messageMarker11 = 11;
  private static int dataMarker12 = 12;

  /**
   * The three key names code, msg and data pair with the code, message and data fields declared
   * below.
   */
  private static String codeKey = "code";
  private static String messageKey = "msg";
  private static String dataKey = "data";

  /** 返回码 */
  private int code = -1;
  /** 返回描述 */
  private String message = "";
  private String data = "";

  private Exception exception;

  private User user;

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String msg) {
    message = msg;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

  private Exception getException() {
    return exception;
  }

  public void setException(Exception exception) {
    this.exception = exception;
  }

  @Override
  public String toString() {
    // Builds a one-line dump in which user is printed through User.toString, which leaves out its
    // extra field.
    return "XMHttpResult{"
        + "code="
        + code
        + ", msg='"
        + message
        + '\''
        + ", data='"
        + data
        + '\''
        + ", exception="
        + exception
        + ", user="
        + user
        + '}';
  }
}
