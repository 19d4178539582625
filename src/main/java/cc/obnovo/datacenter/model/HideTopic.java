/*
 * Records which broadcast a user has hidden, keyed by its own id, the user's id and the
 * broadcast's id.
 */
package cc.obnovo.datacenter.model;

/**
 * 隐藏的话题
 */
public class HideTopic {

    private int id;
    private String user_id;
    private int broadcast_id;

    public HideTopic() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getBroadcast_id() {
        return broadcast_id;
    }

    public void setBroadcast_id(int broadcast_id) {
        this.broadcast_id = broadcast_id;
    }

}
