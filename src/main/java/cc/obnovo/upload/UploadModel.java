/*
 * Holds the data of one post while it is prepared, uploaded and published: text, language, topic
 * labels, media paths and URL fields, price, upload progress and publishing options. The
 * constructor fills userId from the app's current user, and every other field is set by callers
 * through plain setters that store the value as given. Most String fields start as "" so their
 * getters return non-null until a setter passes null; linkUrl, userId and the three lists start as
 * null. The snake_case URL fields (image_url and so on) and the camelCase ones (imageUrl and so
 * on) are separate fields, so writing one never changes the other.
 */
package cc.obnovo.upload;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.TopicLabel;

import java.util.List;

public class UploadModel{
	
	/**
	 * Null until setTopicLabels is called; the getter returns the stored list itself, not a copy.
	 */
	private List<TopicLabel> topicLabels;
	
	private String language_id = "";
	
	/**
	 * Float, defaulting to 0 like the other numeric fields that have no initializer.
	 */
	private float chat_time;
	
	private int show_type;
	
	private String image_url = "";
	
	private String voice_url = "";
	
	private String cover_url = "";
	
	private String video_url = "";
	
	/**
	 * Unlike the other String fields this one has no initializer, so getLinkUrl returns null until
	 * set.
	 */
	private String linkUrl;
	
	private String content = "";
	
	private int pay_type;
	
	private String key = "";
	
	/**
	 * Stored as a double, so amounts such as 0.1 are not exact binary values.
	 */
	private double price;
	
	private String coverPath = "";
	
	private String videoPath = "";
	
	private String voicePath = "";
	
	private String audioPath = "";
	
	/**
	 * Package-private and null until set; the same list object is returned and stored, so changes
	 * a caller makes to it show up here.
	 */
	List<String> imagePaths;
	
	private int sortOrder = 0;
	
	private long duration = 0;
	
	private long fileSize = 0;
	
	private int reviewStatus = 0;
	
	// 发布人id
	private String userId;
	
	/**
	 * Explicitly 0, the same value an int field gets with no initializer.
	 */
	private int sourceType = 0;
	
	private int mode;
	
	private int position;
	
	private int process;
	
	/**
	 * Resolves the publisher once, at construction time; a later change of the logged-in user does
	 * not update existing instances.
	 */
	public UploadModel() {
		try {
			// If the app instance or its current user is null, the resulting exception is caught
			// and printed, and userId stays null; callers then need setUserId.
			userId = LangLandApp.instance.getCurrentUser().getUser_id();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List<String> getImagePaths() {
		return imagePaths;
	}

	public void setImagePaths(List<String> imagePaths) {
		this.imagePaths = imagePaths;
	}

	public String getLanguage_id() {
		return language_id;
	}

	public void setLanguage_id(String language_id) {
		this.language_id = language_id;
	}

	public float getChat_time() {
		return chat_time;
	}

	public void setChat_time(float chat_time) {
		this.chat_time = chat_time;
	}

	public int getShow_type() {
		return show_type;
	}

	public void setShow_type(int show_type) {
		this.show_type = show_type;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getVoice_url() {
		return voice_url;
	}

	public void setVoice_url(String voice_url) {
		this.voice_url = voice_url;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPay_type() {
		return pay_type;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getReviewStatus() {
		return reviewStatus;
	}

	public void setReviewStatus(int reviewStatus) {
		this.reviewStatus = reviewStatus;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public List<TopicLabel> getTopicLabels() {
		return topicLabels;
	}

	public void setTopicLabels(List<TopicLabel> topicLabels) {
		this.topicLabels = topicLabels;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Overrides the value taken from the current user in the constructor.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getProcess() {
		return process;
	}

	public void setProcess(int process) {
		this.process = process;
	}

	/**
	 * Files of this post still uploading; SendTopicPresenter counts them up and down.
	 */
	private int uploadCount;

	public int getUploadCount() {
		return uploadCount;
	}

	public void setUploadCount(int uploadCount) {
		this.uploadCount = uploadCount;
	}

	/**
	 * Upload state as LLUploadManager sets it: 1 uploading, 2 failed, 3 done, 5 started, 6
	 * cancelled; progress is 0 to 100.
	 */
	private int uploadState;
	/**
	 * Default 0, so a new model reports no progress until the upload code sets it.
	 */
	private int progress;

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * Keys of the uploaded files, which publishTopic sends; the *_url fields keep the local paths.
	 */
	private String imageUrl = "";
	private String voiceUrl = "";
	private String coverUrl = "";
	private String videoUrl = "";

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * Publish options set by ReleaseModeActivity: video size, channel, private flag and share
	 * modes (each the string form of a ShareMode value).
	 */
	private int video_width;
	private int video_height;
	/**
	 * Starts as "", while share_modes starts as null.
	 */
	private String channel_id = "";
	/**
	 * An int rather than a boolean, so any value the caller sets is kept as is.
	 */
	private int is_private;
	/**
	 * Null until setShare_modes is called; the stored list is the caller's own object.
	 */
	private List<String> share_modes;

	public int getVideo_width() {
		return video_width;
	}

	public void setVideo_width(int video_width) {
		this.video_width = video_width;
	}

	public int getVideo_height() {
		return video_height;
	}

	public void setVideo_height(int video_height) {
		this.video_height = video_height;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public int getIs_private() {
		return is_private;
	}

	public void setIs_private(int is_private) {
		this.is_private = is_private;
	}

	public List<String> getShare_modes() {
		return share_modes;
	}

	public void setShare_modes(List<String> share_modes) {
		// No conversion takes place here; callers must already pass the string forms.
		this.share_modes = share_modes;
	}
	
	
}
