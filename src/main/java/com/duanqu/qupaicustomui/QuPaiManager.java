/*
 * Process-wide singleton that prepares the QuPai engine and hands out one shared
 * VideoSessionClient. The first call to getVideoSessionClient loads the native libraries,
 * initializes ApplicationGlue, builds the client with project, export, thumbnail and watermark
 * options, and configures the global ImageLoader; later calls return the same client. initAuth
 * passes the caller's listener on to AuthTest. The authorized flag is a plain value that callers
 * set and read.
 */
package com.duanqu.qupaicustomui;

import android.content.Context;

import com.duanqu.qupai.auth.QupaiAuthListener;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.ThumbnailExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.jni.ApplicationGlue;
import com.duanqu.qupaicustomui.Auth.AuthTest;
import com.duanqu.qupaicustomui.engine.session.VideoSessionClientImpl;
import com.duanqu.qupaicustomui.utils.Constant;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * 实现对QuPai的初始化以及功能配置
 */

public class QuPaiManager {
    /**
     * False until a caller sets it through setAuthorized.
     */
    private boolean isAuthorized;
    private VideoSessionClientImpl videoSessionClient;
    private boolean initialized;

    /**
     * Created eagerly when the class loads, so getInstance always returns this one instance.
     */
    private static QuPaiManager ourInstance = new QuPaiManager();

    public static QuPaiManager getInstance() {
        return ourInstance;
    }

    private QuPaiManager() {
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }

    public void setAuthorized(boolean authorized) {
        isAuthorized = authorized;
    }

    /**
     * 初始化认证
     * @param context
     * @param listener
     */
    public void initAuth(Context context,QupaiAuthListener listener) {
        AuthTest.getInstance().initAuth(context, listener, "YOUR_APP_KEY", "YOUR_APP_SECRET", "YOUR_SPACE");

    }

    /**
     * 初始化并获取VideoSessionClient
     */
    public VideoSessionClient getVideoSessionClient(Context context) {
        // Libraries load in the listed order, so gnustl_shared is loaded before the two qupai
        // libraries.
        if (!initialized) {
            for (String library : new String[]{"gnustl_shared","qupai-media-thirdparty", "qupai-media-jni"}) {
                //加载需要的库
                System.loadLibrary(library);
            }
            //初始化应用系统
            ApplicationGlue.initialize(context);
            initVideoClientInfo(context);
            //初始化图片加载的工具ImageLoader
            initImageLoader(context);

            // Set only after every step has finished; if a library fails to load, the error
            // propagates, the flag stays false and the next call starts again from the first
            // library.
            initialized = true;
        }
        // Null would only be returned if initialization had been skipped; after the first call the
        // same client comes back and later contexts are ignored.
        return videoSessionClient;
    }

    /**
     * 配置QuPai的参数设置
     * @param context
     */
    private void initVideoClientInfo(Context context){

        // The client is built with the context of the first call and then configured by the two
        // setters at the end of this method.
        videoSessionClient=new VideoSessionClientImpl(context);
        /*
        ProjectOptions——工程的配置
         */
        ProjectOptions pOptions = new ProjectOptions.Builder()
                //设置视频目标帧率为24Hz
                .setVideoFrameRate(24)
                //设置视频关键帧间隔为2秒
                .setIFrameInterval(2)
                //设置视频时长的范围
                .setDurationRange(3.0f, 600.0f)
                //设置视频的尺寸，第一个为视频的宽度，第二个为视频的高度
                .setVideoSize(480, 480)
                .get();
        /*
        导出视频的配置
         */
        MovieExportOptions mMovieExportOption = new MovieExportOptions.Builder()
                //设置导出视频比特率
                .setVideoBitrate(1536 * 1000)
                //设置导出编码器的预设
                .setVideoPreset("faster")
                //设置导出编码器的速率因子
                .setVideoRateCRF(6)
                //设置导出编码器的level
                .setOutputVideoLevel(30)
                .setOutputVideoTune("zerolatency")
                //导出视频关键帧间隔
                .setOutputVideoKeyInt(30*5)
                //开启优化
                .configureMuxer("movflags", "+faststart")
                .build();
        /*
        导出缩略图的配置
         */
        ThumbnailExportOptions thumbnailExportOptions = new ThumbnailExportOptions.Builder()
                //设置缩略图的数量
                .setCount(10)
                .get();

        VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
                //设置导出视频时的配置
                .setMovieExportOptions(mMovieExportOption)
                //设置导出缩略图时的配置
                .setThumbnailExportOptions(thumbnailExportOptions)
                //设置水印
                .setWaterMarkPath(Constant.WATER_MARK_PATH)
                //设置水印的位置
                .setWaterMarkPosition(1)
                .build();
        // The options built above take effect only through these two setters on the client.
        videoSessionClient.setProjectOptions(pOptions);
        videoSessionClient.setCreateInfo(info);
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader(Context context) {
        // Both memory cache settings use 10 * 1024 * 1024 = 10,485,760 bytes; the thread pool
        // holds 3 threads at priority NORM_PRIORITY - 2, and tasks run in FIFO order.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                //当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
                .denyCacheImageMultipleSizesInMemory()
                //设置线程池数量
                .threadPoolSize(3)
                //设置内存的缓存大小
                .memoryCacheSize(10 * 1024 * 1024)
                //设置缓存为LruMemoryCache
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                //设置硬盘缓存
                .diskCache(new UnlimitedDiskCache(new File(context.getExternalCacheDir(), "image"), new File(context.getExternalCacheDir(), "image"), new Md5FileNameGenerator()))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        // Runs once per process, because it is reached only while the initialized flag is false.
        ImageLoader.getInstance().init(configuration);
    }
}
