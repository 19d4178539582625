package com.duanqu.qupaicustomui.engine.session;

import android.content.Context;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

/**
 * The app's VideoSessionClient: holds the project options and create info QuPaiManager configures,
 * and hands them to the sessions it creates.
 */
public class VideoSessionClientImpl extends VideoSessionClient {
    private ProjectOptions projectOptions;
    private VideoSessionCreateInfo createInfo;

    /**
     * Sessions take their folders from the context they are created with, so none is kept here.
     */
    public VideoSessionClientImpl(Context context) {
    }

    public void setProjectOptions(ProjectOptions projectOptions) {
        this.projectOptions = projectOptions;
    }

    public void setCreateInfo(VideoSessionCreateInfo createInfo) {
        this.createInfo = createInfo;
    }

    @Override
    public ProjectOptions getProjectOptions() {
        return projectOptions;
    }

    @Override
    public VideoSessionCreateInfo getCreateInfo() {
        return createInfo;
    }
}
