package cc.obnovo.component.tourguide;

import android.graphics.Color;

/**
 * The dot a TourGuide draws on the middle of the view it points at.
 */
public class Pointer {
    public int mColor = Color.WHITE;

    public Pointer() {
    }

    public Pointer setColor(int color) {
        mColor = color;
        return this;
    }
}
