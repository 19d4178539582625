package cc.obnovo.component.datepickwheel;

/**
 * Hears the current item of a WheelView change.
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel    the wheel turned
     * @param oldValue the item before
     * @param newValue the item now current
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
