package com.drateto.securities.phone.login;

/**
 * Who a TP request (TPRequestTask) is for: the broker, the request type, and who hears the answer.
 */
public class TPRequestAgent {
    public String brokerId;
    public int requestType;
    public ITPNotification notification;
}
