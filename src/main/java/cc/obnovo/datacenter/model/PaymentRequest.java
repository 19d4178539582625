/*
 * Holds two private strings, order_sn and link_url, without accessors.
 */
package cc.obnovo.datacenter.model;

public class PaymentRequest {
    private String order_sn;
    private String link_url;
}
