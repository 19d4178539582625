/*
 * Read-only holder for foreground startup data: language filter options, advertisements, regional
 * topics and recommended topic channels. It has only getters, so the data must be set into the
 * fields directly.
 */
package cc.obnovo.datacenter.model;

import java.util.List;

/**
 * 此类包含应用在前台进行初始化的一些数据，用来更新数据和更新UI
 * 
 */

public class InitForeground {
    private List<LanguageInfo> language_filter;//会话语言条件筛选项
    private List<Advertisement> advertisement;//广告
    private List<Topic> topic;//地区化话题
    private List<TopicChannel> topic_channel_recommend;//推荐话题

    public List<Advertisement> getAdvertisement() {
        return advertisement;
    }

    public List<TopicChannel> getTopic_channel_recommend() {
        return topic_channel_recommend;
    }

    public List<Topic> getTopic() {
        return topic;
    }

    public List<LanguageInfo> getLanguage_filter() {
        return language_filter;
    }
}
