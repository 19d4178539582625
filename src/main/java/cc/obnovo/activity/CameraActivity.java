/*
 * Takes a photo for a topic. Started for a result ("update_flag") it hands the saved picture back
 * as "image_path"; otherwise it goes on to AddReleaseActivity with the picture, the topic type and
 * the selected label.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cc.obnovo.R;
import cc.obnovo.activity.base.NotToolbarBaseActivity;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.utils.CameraHelper;
import cc.obnovo.utils.FileManager;

import java.io.FileOutputStream;

import timber.log.Timber;

/**
 * 拍照
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends NotToolbarBaseActivity implements SurfaceHolder.Callback,
        Camera.PictureCallback {

    private CameraHelper cameraHelper;
    private Camera camera;
    private int cameraId = 0;
    private SurfaceHolder surfaceHolder;
    private View takeButton;

    private boolean updateFlag;
    private TopicLabel topicLabel;
    private int topicType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
    }

    @Override
    public void initData() {
        updateFlag = getIntent().getBooleanExtra("update_flag", false);
        topicLabel = getIntent().getParcelableExtra("select_topic_label");
        topicType = getIntent().getIntExtra("topic_type", 3);
        cameraHelper = new CameraHelper(this);
    }

    @Override
    public void initView2() {
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camera_preview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        takeButton = findViewById(R.id.camera_take);
        takeButton.setOnClickListener(this);
        findViewById(R.id.camera_close).setOnClickListener(this);
        View switchButton = findViewById(R.id.camera_switch);
        switchButton.setOnClickListener(this);
        // 前后摄像头都有时才可切换
        switchButton.setVisibility(cameraHelper.hasFrontCamera() && cameraHelper.hasBackCamera() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        if (camera == null && cameraHelper != null) {
            try {
                camera = cameraHelper.getCamera(cameraId);
                camera.setDisplayOrientation(90);
                startPreview();
            } catch (Exception e) {
                Timber.e(e, "open camera");
                camera = null;
                showToast(getString(R.string.camera_unavailable));
            }
        }
    }

    private void startPreview() {
        if (camera != null && surfaceHolder != null && surfaceHolder.getSurface() != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (Exception e) {
                Timber.e(e, "start preview");
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_take:
                if (camera != null) {
                    takeButton.setEnabled(false);
                    camera.takePicture(null, null, this);
                }
                break;
            case R.id.camera_switch:
                releaseCamera();
                cameraId = (cameraId + 1) % cameraHelper.getNumberOfCameras();
                openCamera();
                break;
            case R.id.camera_close:
                navigateUp();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera c) {
        String path = FileManager.generateFilePath("jpg", FileManager.getInstance().getDirectory(0).getAbsolutePath());
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Timber.e(e, "save photo");
            takeButton.setEnabled(true);
            startPreview();
            showToast(getString(R.string.camera_unavailable));
            return;
        }
        if (updateFlag) {
            Intent result = new Intent();
            result.putExtra("image_path", path);
            setResult(RESULT_OK, result);
        } else {
            Intent intent = new Intent(this, AddReleaseActivity.class);
            intent.putExtra("img_path", path);
            intent.putExtra("topic_type", topicType);
            if (topicLabel != null) {
                intent.putExtra("select_topic_label", topicLabel);
            }
            startIntentSlideRight(intent);
        }
        finish();
    }
}
