/*
 * Holds the parsed exit-report answer: errno and one key and value in data. With getters only,
 * values enter by reflection on the private fields.
 */
package com.a602.game602sdk.bean;

/**
 * 退出上报的返回：退出图片(key)与其链接(value)
 */
public class ExitBean {
    private int errno;
    private DataBean data;

    public static class DataBean {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }
}
