/*
 * A compound view that pairs a circular icon with a text label and acts as a checkable option
 * carrying an int value. The checked state is shown only by the icon's back colour: grey when
 * unchecked, blue when checked. Taps do not toggle it by themselves. The caller registers a
 * listener on the icon through setOnClickLis and calls setCheck to change both the flag and the
 * colour.
 */
package cc.obnovo.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.obnovo.R;

public class CheckBox extends LinearLayout {
    private int value;
    private String label;
    private CircleImageView icon;
    private TextView label_name;
    private boolean check=false;
    public CheckBox(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    @TargetApi(11)
    public CheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);

    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Inflates check_box into this LinearLayout, so label_name and icon exist before any
        // setter is called.
        LayoutInflater.from(context).inflate(R.layout.check_box, this);
        label_name=(TextView)findViewById(R.id.label_name);
        icon=(CircleImageView)findViewById(R.id.icon);
        icon.setmBackShow(true);
        // The starting colour matches the unchecked grey used by setCheck(false).
        icon.setBackColor(Color.parseColor("#DDDDDD"));
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setLabel(String label) {
        label_name.setText(label);
        this.label = label;
    }

    /**
     * Changes only the flag and the colour; no listener is notified.
     */
    public void setCheck(boolean check){
        this.check=check;
        if(check){
            icon.setBackColor(Color.parseColor("#FF188CD9"));
        }else{
            icon.setBackColor(Color.parseColor("#DDDDDD"));
        }
    }
    public boolean isCheck(){
       return check;
    }
    /**
     * Only taps on the icon reach the listener; taps on the label do not.
     */
    public void setOnClickLis(OnClickListener lis){
        icon.setOnClickListener(lis);
    }
}
