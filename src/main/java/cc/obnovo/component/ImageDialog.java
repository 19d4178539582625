/*
 * Shows one image in a full-screen translucent dialog: the caller sets the URL, onCreateView loads
 * it with Glide into the zoomable TouchImageView, and a click that reaches the root view dismisses
 * the dialog.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import cc.obnovo.R;

/**
 * Full-screen view of a topic's image, zoomable; a tap outside the image closes it.
 */
public class ImageDialog extends DialogFragment {
    private String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is built, for the full-screen
        // translucent theme to apply.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_dialog, container);
        TouchImageView imageView = (TouchImageView) view.findViewById(R.id.images);
        // imageUrl is read only here, so setImageUrl must be called before the view is created.
        Glide.with(this).load(imageUrl).into(imageView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while the dialog is up and the fragment is resumed, so a late
                // click after the fragment has paused does nothing.
                if (getDialog() != null && getDialog().isShowing() && isResumed()) {
                    dismiss();
                }
            }
        });
        return view;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
