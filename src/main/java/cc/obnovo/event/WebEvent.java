/*
 * Event carrying one integer type, set at construction and then read-only.
 */
package cc.obnovo.event;

public class WebEvent {
    private int type;

    public WebEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
