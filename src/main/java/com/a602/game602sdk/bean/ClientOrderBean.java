/*
 * Holds the parsed answer of the client order query: errno and msg at the top, and the order's
 * fields in DataBean. The fields have getters but no setters or constructors, so values can only
 * get in through reflection on the private fields, as a JSON binder does.
 */
package com.a602.game602sdk.bean;

/**
 * 客户端订单查询的返回
 */
public class ClientOrderBean {
    private int errno;
    private String msg;
    /**
     * Stays null when the answer carries no data object, so a caller checks it before reading the
     * order.
     */
    private DataBean data;

    public static class DataBean {
        private String status;
        private String game_sn;
        private String order_sn;
        private String payment;
        private String money;
        private String n;
        private String sign;

        public String getStatus() {
            return status;
        }

        public String getGame_sn() {
            return game_sn;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public String getPayment() {
            return payment;
        }

        public String getMoney() {
            return money;
        }

        public String getN() {
            return n;
        }

        public String getSign() {
            return sign;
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
}
