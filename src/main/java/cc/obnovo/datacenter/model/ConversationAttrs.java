/*
 * Stores a conversation's settings (type, peer, draft text, two int flags and a user id) with
 * getters and setters and no other logic.
 */
package cc.obnovo.datacenter.model;

public class ConversationAttrs {

    /**
     * Each constant's value equals the name of the field it matches; for example, ISBLOCK holds
     * "is_block". Rename a field and its constant together.
     */
    public static final String CONVERSATION_TYPE = "conversation_type";
    public static final String PEER = "peer";
    public static final String DRAFT = "draft";
    public static final String ISBLOCK = "is_block";
    public static final String ISTOP = "is_top";
    public static final String USER_ID = "user_id";

    private String conversation_type;
    private String peer;
    private String draft;
    /**
     * is_block and is_top are ints, not booleans, and the class sets no range on them, so any int
     * can be stored.
     */
    private int is_block;
    private int is_top;
    private String user_id;

    public String getConversation_type() {
        return conversation_type;
    }

    public void setConversation_type(String conversation_type) {
        this.conversation_type = conversation_type;
    }

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public int getIs_block() {
        return is_block;
    }

    public void setIs_block(int is_block) {
        this.is_block = is_block;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

}
