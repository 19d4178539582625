package cc.obnovo.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round head image of the present screen's top part.
 */
public class CoordinatedImageView extends CircleImageView {

    public CoordinatedImageView(Context context) {
        super(context);
    }

    public CoordinatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
