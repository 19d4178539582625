/*
 * Uploads a topic's media files and publishes the topic once every upload has finished. publish()
 * zeroes the pending-upload count on the UploadModel. uploadFiles() builds the callbacks for the
 * model's show type, raises the count before starting each upload, and starts them. Each callback
 * lowers the count; a failure also sets upload state 2, which blocks publishing, and each success
 * calls save(), which publishes only when the count reaches zero. After publishing, onPublished()
 * stores the topic, reports success to LLUploadManager, posts EventBus events and shows the share
 * dialog.
 */
package cc.obnovo.presenter;

import android.graphics.Bitmap;
import android.widget.Toast;

import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.SelectChannelDialog;
import cc.obnovo.component.TopicShareDialog;
import cc.obnovo.database.DataHelper;
import cc.obnovo.datacenter.model.AttentionEventBusResult;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.upload.FileUploadCallBack;
import cc.obnovo.upload.FileUploadManager;
import cc.obnovo.upload.LLUploadManager;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.utils.FileManager;
import cc.obnovo.utils.ImageUtil;
import cc.obnovo.utils.ImageUtils;
import cc.obnovo.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendTopicPresenter {
    BaseActivity baseActivity;
    /**
     * Each publish rebuilds the two callbacks its show type needs; the other two keep earlier
     * values or stay null.
     */
    private FileUploadCallBack imageCallback;
    private FileUploadCallBack voiceCallback;
    private FileUploadCallBack coverCallback;
    private FileUploadCallBack videoCallback;
    private UploadModel uploadModel;
    private String imageFileName = "topic_image.png";
    private SelectChannelDialog channelDialog;
    /**
     * The channel dialog's data is loaded once here, before any showChannelDialog call.
     */
    public SendTopicPresenter(BaseActivity baseActivity){
        this.baseActivity = baseActivity;
        channelDialog = new SelectChannelDialog();
        channelDialog.initData();
    }


    private void createCallbacks(int show_type){
        // Show type 2 uses the cover and video callbacks and type 1 the image and voice callbacks;
        // any other type creates none.
        if(show_type == 2){
            videoCallback = new FileUploadCallBack() {
                @Override
                public void onSuccess(String data) {
                    uploadModel.setVideoUrl(data);
                    // Every finished upload, successful or failed, lowers the count, and each
                    // success calls save(), which publishes once the last is done and none failed.
                    uploadModel.setUploadCount(uploadModel.getUploadCount()-1);
                    save();
                }

                @Override
                public void onFail(String error, String code) {
                    uploadModel.setUploadCount(uploadModel.getUploadCount()-1);
                    uploadModel.setUploadState(2);
                    if(error!=null){
                        Toast.makeText(LangLandApp.instance, error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void upProgress(double percent, String code) {
                }
            };
            coverCallback = new FileUploadCallBack() {
                @Override
                public void onSuccess(String data) {
                    uploadModel.setCoverUrl(data);
                    uploadModel.setUploadCount(uploadModel.getUploadCount()-1);
                    save();
                }

                // A failed cover upload blocks publishing the same way, but shows no toast; the
                // voice callback behaves alike.
                @Override
                public void onFail(String error, String code) {
                    uploadModel.setUploadCount(uploadModel.getUploadCount()-1);
                    uploadModel.setUploadState(2);
                }

                @Override
                public void upProgress(double percent, String code) {
                }
            };
        }else if(show_type == 1){
            imageCallback = new FileUploadCallBack() {
                @Override
                public void onSuccess(String data) {
                    uploadModel.setImageUrl(data);
                    uploadModel.setUploadCount(uploadModel.getUploadCount()-1);
                    save();
                }

                @Override
                public void onFail(String error, String code) {
                    uploadModel.setUploadCount(uploadModel.getUploadCount()-1);
                    uploadModel.setUploadState(2);
                    if(error!=null){
                        Toast.makeText(LangLandApp.instance, error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void upProgress(double percent, String code) {
                }
            };
            voiceCallback = new FileUploadCallBack() {
                @Override
                public void onSuccess(String data) {
                    uploadModel.setVoiceUrl(data);
                    uploadModel.setUploadCount(uploadModel.getUploadCount()-1);
                    save();
                }

                @Override
                public void onFail(String error, String code) {
                    uploadModel.setUploadCount(uploadModel.getUploadCount()-1);
                    uploadModel.setUploadState(2);
                }

                @Override
                public void upProgress(double percent, String code) {
                }
            };
        }

    }

    /**
     * A null model is ignored. Starting from 0 means uploadFiles counts only the uploads of this
     * publish.
     */
    public void publish(UploadModel model){
        if(model!=null){
            uploadModel = model;
            uploadModel.setUploadCount(0);
            uploadFiles();

        }
    }


    private void uploadFiles(){
        // Images are scaled to the screen width before upload.
        int imageWidth = LangLandApp.instance.getScreenWidth();
        int show_type = uploadModel.getShow_type();
        createCallbacks(show_type);
        if(show_type == 1){
            // Counted before the upload starts; with a voice file the count reaches 2, so the
            // first finished upload leaves 1 and save() waits for the second.
            uploadModel.setUploadCount(uploadModel.getUploadCount()+1);
            Bitmap bitmap = ImageUtil.loadScaledBitmap(new File(uploadModel.getImage_url()),imageWidth);
            // The compressed image always goes to the same file name in directory 0, overwriting
            // the one from the previous publish.
            // An image that cannot be decoded is uploaded as it is, without recompressing.
            if(bitmap!=null){
                uploadModel.setImage_url(FileManager.getInstance().getDirectory(0).getPath() + "/" + imageFileName);
                ImageUtils.saveCompressed(bitmap, new File(uploadModel.getImage_url()));
            }
            // The cover URL points at the uploaded image as well.
            uploadModel.setCover_url(uploadModel.getImage_url());
            File file = new File(uploadModel.getImage_url());
            LLUploadManager.getInstance().startUpload(file,uploadModel,imageCallback,"uploads/topic_image");
            // Voice is optional for show type 1.
            if(!StringUtil.isEmpty(uploadModel.getVoice_url())){
                File vFile = new File(uploadModel.getVoice_url());
                uploadModel.setUploadCount(uploadModel.getUploadCount()+1);
                FileUploadManager.uploadPublic(vFile,"uploads/topic_voice",voiceCallback);
            }
        }else if(show_type == 2){
            // file is opened on the cover path before compression, and the compressed bitmap
            // overwrites that same file, so the upload sends the compressed version.
            File file = new File(uploadModel.getCover_url());
            Bitmap bitmap = ImageUtil.loadScaledBitmap(new File(uploadModel.getCover_url()),imageWidth);
            if(bitmap!=null){
                ImageUtils.saveCompressed(bitmap, new File(uploadModel.getCover_url()));
            }
            File f = new File(uploadModel.getCover_url());
            // A missing cover is not counted, so publishing can go ahead on the video alone; the
            // count is 2 with a cover and 1 without.
            if(f.exists()){
                uploadModel.setUploadCount(uploadModel.getUploadCount()+1);
                FileUploadManager.uploadPublic(file,"uploads/topic_cover",coverCallback);
            }else{
                Toast.makeText(LangLandApp.instance,"please check the cover image", Toast.LENGTH_SHORT).show();
            }
            // For show type 2 the video is always counted and uploaded.
            uploadModel.setUploadCount(uploadModel.getUploadCount()+1);
            File videoFile = new File(uploadModel.getVideo_url());
            LLUploadManager.getInstance().startUpload(videoFile,uploadModel,videoCallback,"uploads/topic_video");
        }else{
            // Other show types start no upload, so no callback calls save() and nothing is
            // published from here.
            uploadModel.setProgress(0);
        }
    }

    private void save(){
        // Pending uploads or a recorded failure (state 2) stop the request; only the success that
        // brings the count to 0 gets through.
        if(uploadModel.getUploadCount() > 0 || uploadModel.getUploadState() == 2){
            return;
        }
        NetworkManager.getInstance().publishTopic(uploadModel).subscribe(new HttpResponseSubscriber() {
            @Override
            public void onSuccess(Object data) {
                Topic topic = (Topic)data;
                onPublished(topic);

            }

            @Override
            public void onFailure(ApiException e) {
                try {
                    String message = e.getMessage();
                    // Reports the failure through LLUploadManager's shared callback under this
                    // model's key; any exception from it or from the toast is caught and printed.
                    LLUploadManager.getInstance().callback.onFail(message, uploadModel.getKey());
                    Toast.makeText(LangLandApp.instance, message, Toast.LENGTH_SHORT).show();
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        });
    }

    private void onPublished(Topic topic){
        try {
            // A local database failure is printed and does not stop the notifications below.
            List<Topic> topics = new ArrayList<>();
            topics.add(topic);
            DataHelper.getInstance().insertTopics(topics);
        }catch (Exception e){
            e.printStackTrace();
        }
        LLUploadManager.getInstance().callback.onSuccess(uploadModel.getKey());
        // State 3 is set on LLUploadManager's current model, which is then posted as the first
        // event.
        LLUploadManager.getInstance().getCurrentModel().setUploadState(3);
        EventBus.getDefault().post(LLUploadManager.getInstance().getCurrentModel());
        // A second event, carrying the result "release_success".
        EventBus.getDefault().post(new AttentionEventBusResult().setResult("release_success"));
        TopicShareDialog dialog = new TopicShareDialog();
        dialog.publishSuccess(baseActivity,topic,uploadModel);
    }

    /**
     * Uses the dialog prepared in the constructor.
     */
    public void showChannelDialog(SelectChannelDialog.ISelectChannel callback){
        channelDialog.showChannel(baseActivity,callback);
    }
}
