package cc.obnovo.component.datepickwheel.adapters;

/**
 * Items of a WheelView.
 */
public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    /** The longest item in characters, used for the wheel's width. */
    int getMaximumLength();
}
