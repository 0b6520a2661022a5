/*
 * Holds the parsed update-check answer: errno and, in data, the url of the new package; data stays
 * null when it is absent.
 */
package com.a602.game602sdk.bean;

/**
 * 检测更新的返回：新安装包的地址
 */
public class UpDataApkBean {
    private int errno;
    private DataBean data;

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }
}
