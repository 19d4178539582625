/*
 * Holds six values for a course purchase: a seller id, a full name, an order amount, a balance,
 * diff_amount and order_sn, with plain getters and setters. diff_amount is stored as given;
 * nothing here computes it from order_amount and balance, so the three can disagree if set
 * separately.
 */
package cc.obnovo.datacenter.model;

public class CourseBuyResult {

    private long seller_user_id;
    private String full_name;
    private double order_amount;
    private double balance;
    private double diff_amount;
    private String order_sn;

    public long getSeller_user_id() {
        return seller_user_id;
    }

    public void setSeller_user_id(long seller_user_id) {
        this.seller_user_id = seller_user_id;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public double getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(double order_amount) {
        this.order_amount = order_amount;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getDiff_amount() {
        return diff_amount;
    }

    public void setDiff_amount(double diff_amount) {
        this.diff_amount = diff_amount;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }
}
