/*
 * Holds one order's id, amount, subject and body exactly as given; only the id and the amount can
 * be read back.
 */
package com.zenvono.pay.entity;

/**
 * 订单信息
 */
public class OrderInfo {

    private String orderId;
    private String amount;
    private String subject;
    private String body;

    public OrderInfo(String orderId, String amount, String subject, String body) {
        this.orderId = orderId;
        this.amount = amount;
        this.subject = subject;
        this.body = body;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }
}
