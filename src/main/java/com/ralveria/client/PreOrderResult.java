/*
 * Order number and notify URL that MychClient.pre_order returns for one product.
 */
package com.ralveria.client;

public class PreOrderResult {
    public String order_no;
    public String notify_url;
}
