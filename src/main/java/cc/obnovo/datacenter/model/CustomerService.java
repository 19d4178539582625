/*
 * Carries only an integer id for a customer service entry.
 */
package cc.obnovo.datacenter.model;

/**
 * 客服
 */
public class CustomerService {

    private int id;

    public CustomerService() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
