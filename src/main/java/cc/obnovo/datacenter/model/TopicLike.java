/*
 * Plain holder for one like on a topic: the topic id, a creation time string, a User profile and
 * the Topic itself. topic_id is stored separately from topic, and nothing here makes the two
 * agree; the class is not Parcelable.
 */
package cc.obnovo.datacenter.model;

/**
 * 话题的赞
 */
public class TopicLike {

    private int topic_id;
    private String created_at;
    private User profile;
    private Topic topic;

    public TopicLike() {
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public User getProfile() {
        return profile;
    }

    public void setProfile(User profile) {
        this.profile = profile;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

}
