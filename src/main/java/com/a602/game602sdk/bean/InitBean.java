/*
 * Plain data holder for an error number, a message and a nested DataBean of user fields such as
 * name, id, login and session tokens, mobile, point, group and float settings. Every field is
 * private with a plain getter and setter and no checks, so any value, including null, is stored as
 * given. Field names use snake_case keys, so if a reflection-based JSON mapper fills the object,
 * renaming a field changes which key it reads.
 */
package com.a602.game602sdk.bean;

public class InitBean {

    /**
     * Stays 0 when never set, so a missing value reads the same as an explicit 0.
     */
    private int errno;
    private String msg;
    /**
     * Null until set; callers reading getData must handle that.
     */
    private DataBean data;

    /**
     * Static nested, so it can be built on its own without an enclosing InitBean.
     */
    public static class DataBean {

        /**
         * String fields stay null until set.
         */
        private String user_name;
        /**
         * Int fields default to 0, so an absent user id or flag reads as 0.
         */
        private int user_id;
        private int is_reg;
        private String login_token;
        private String mobile;
        private int point;
        private int group;
        private int is_float;
        private int float_location;
        private String session_token;
        private int fcm;
        private String m;

        public String getUser_name() {
            return user_name;
        }

        public int getUser_id() {
            return user_id;
        }

        public int getIs_reg() {
            return is_reg;
        }

        public String getLogin_token() {
            return login_token;
        }

        public String getMobile() {
            return mobile;
        }

        public int getPoint() {
            return point;
        }

        public int getGroup() {
            return group;
        }

        public int getIs_float() {
            return is_float;
        }

        public int getFloat_location() {
            return float_location;
        }

        public String getSession_token() {
            return session_token;
        }

        public int getFcm() {
            return fcm;
        }

        public String getM() {
            return m;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public void setIs_reg(int is_reg) {
            this.is_reg = is_reg;
        }

        public void setLogin_token(String login_token) {
            this.login_token = login_token;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public void setGroup(int group) {
            this.group = group;
        }

        public void setIs_float(int is_float) {
            this.is_float = is_float;
        }

        public void setFloat_location(int float_location) {
            this.float_location = float_location;
        }

        public void setSession_token(String session_token) {
            this.session_token = session_token;
        }

        public void setFcm(int fcm) {
            this.fcm = fcm;
        }

        public void setM(String m) {
            this.m = m;
        }
    }

    public int getErrno() {
        return errno;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }
}
