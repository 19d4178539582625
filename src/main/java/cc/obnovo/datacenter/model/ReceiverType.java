/*
 * Holds a withdrawal receiver type as a numeric type plus a display name; equality and hashing
 * depend on type alone.
 */
package cc.obnovo.datacenter.model;

/**
 * 提现收款方式
 */
public class ReceiverType {

    private int type;
    private String name;

    public ReceiverType() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Two instances with type 2 are equal even if their names differ, so a HashSet keeps only the
     * first one added.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReceiverType)) return false;
        return type == ((ReceiverType) o).type;
    }

    @Override
    public int hashCode() {
        return type;
    }

}
