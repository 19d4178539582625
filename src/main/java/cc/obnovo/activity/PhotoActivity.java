/*
 * Shows an image passed as a byte array in the "image" intent extra in a zoomable TouchImageView.
 * A menu action saves that same bitmap to a file and shows the saved path.
 */
package cc.obnovo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.TouchImageView;
import cc.obnovo.utils.FileManager;
import cc.obnovo.utils.ImageUtils;

import java.io.IOException;

public class PhotoActivity extends BaseActivity{
    private TouchImageView photoView;
    private byte[] imageBytes;
    /**
     * Kept from initView2 so the save action writes exactly the bitmap on screen.
     */
    Bitmap bitmap = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
    }

    @Override
    public void initData() {

    }

    @Override
    protected boolean allowsSwipeBack() {
        return true;
    }

    @Override
    public void initView2() {
        photoView = (TouchImageView)findViewById(R.id.photo);
        // 图片的显示
        imageBytes = getIntent().getByteArrayExtra("image");
        // The launching intent must carry the "image" bytes. decodeByteArray returns null for
        // bytes it cannot decode, which leaves the view empty.
        bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
                imageBytes.length);
        photoView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_savephoto, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                try {
                    // Saves into FileManager directory 0 and shows the returned path. On
                    // IOException the error is printed and a failure toast appears.
                    String path = ImageUtils.saveImage(FileManager.getInstance().getDirectory(0).getAbsolutePath(), true, bitmap);
                    showToast(getString(R.string.savephoto) + path);
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.fail_msg));
                }
                break;
        }
        // Returning the superclass result lets other menu items get default handling.
        return super.onOptionsItemSelected(item);
    }
}
