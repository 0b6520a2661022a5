/*
 * Carries the user returned by the startup report. It is filled through its setters or by
 * reflection on the private fields; user_id and login_token are the values it gives back.
 */
package com.a602.game602sdk.bean;

/**
 * 启动上报返回的用户
 */
public class GameUserBean {
    private String user_id;
    private String user_name;
    private String login_token;
    private String session_token;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }

    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }
}
