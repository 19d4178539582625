package cc.obnovo.datacenter.model;

/**
 * 聊天中分享的话题: the Topic sent in a topic message (id, show_type, content, image_url, cover_url).
 */
public class ShareTopic extends Topic {
}
