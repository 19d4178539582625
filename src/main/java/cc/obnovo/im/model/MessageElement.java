/*
 * Wraps an IM SDK message as a typed element and chooses the subclass for it. fromMessage takes
 * the element that findElem returns and switches on its type. For custom elements it decodes the
 * UTF-8 payload as JSON and maps "message_type" to a subclass, whose constructor stores the JSON
 * and calls parseContent. Subclass parsers report bad input by throwing a RuntimeException
 * wrapping a version or decode exception, and fromMessage converts such failures into an
 * UnknownMessageElement carrying the cause's message. Most accessors delegate to the wrapped
 * TIMMessage, and equals and hashCode use the message id.
 */
package cc.obnovo.im.model;

import android.text.TextUtils;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;

import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMUserProfile;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageElement {
    /**
     * The kind fromMessage assigns to each element; UNKNOWN marks anything it cannot map or
     * decode.
     */
    public enum MessageElementType {
        TEXT, SOUND, IMAGE, VIDEO, FILE, FACE, LOCATION, GROUPTIPS, PROFILETIPS, SNSTIPS,
        GROUPSYSTEM, VCARD, TOPIC, ADDFRIENDREQUEST, ADDFRIENDSUCCEEDED, LLTIPS,
        ORDEROPERATION, ORDERSTATUSTIPS, TOPICLIKE, NEWFANS, LLREWARDTIPS,
        LLREWARDOPERATION, COURSEORDER, NEWAUTH,
        UNKNOWN,
        INVALID
    }

    /**
     * Each description is the exact "message_type" string compared in fromMessage; NEWFANS and
     * REWARDMONEYOP are not compared there, so payloads of those types become unknown elements.
     */
    public enum CustomElemType {
        VCARD("LL:VCard"), TOPIC("LL:Topic"),
        ADDFRIENDREQUEST("LL:AddFriendRequest"), ADDFRIENDSUCCEEDED("LL:AddFriendSucceeded"),
        LLTIPS("LL:Tips"), LLREWARDTIPS("LL:RewardTips"), ORDEROPERATION("LL:OrderOperation"),
        ORDERSTATUSTIPS("LL:OrderStatusTips"), NEWFANS("LL:NewFans"),REWARDMONEYOP("LL:RewardMoneyOperation"),
        TOPICLIKE("LL:TopicLike"),LLREWARDOPERATION("LL:RewardOperation"), COURSEORDEROPERATION("LL:CourseOrderOperation"),
        NEWAUTH("LL:NewAuth");

        CustomElemType(String str) {
            this.description = str;
        }

        private String description;

        public String getDescription() {
            return this.description;
        }
    }

    /**
     * Thrown wrapped in a RuntimeException by isSupportedVersion; fromMessage unwraps it and
     * passes its message, null from the no-argument constructor, to the unknown element.
     */
    public static class MessageVersionCompatibilityException extends Exception {
        public MessageVersionCompatibilityException(String message) {
            super(message);
        }
        public MessageVersionCompatibilityException() {
            super();
        }
    }

    /**
     * Its message is a localized string from the app resources, so creating it requires
     * LangLandApp.instance to be set.
     */
    public static class MessageDecodeErrorException extends Exception {
        public MessageDecodeErrorException() {
            super(LangLandApp.instance.getString(R.string.message_decode_error));
        }
    }

    /**
     * setMessage recomputes elem from the message, which keeps the two in step when the message is
     * set through it.
     */
    TIMElem elem;

    TIMMessage message;

    MessageElementType type;
    JSONObject content;
    private MessageElement parent;

    public MessageElement(MessageElementType type, TIMMessage message) {
        this(type, message, null);
    }

    /**
     * parseContent runs inside this super constructor, before the subclass's field initializers
     * and constructor body, so a subclass must not give initializers to fields that its
     * parseContent writes, or those values would be overwritten; with null content no parsing
     * happens.
     */
    public MessageElement(MessageElementType type, TIMMessage message, JSONObject content) {
        this.type = type;
        // Set before parsing so that parsers calling isSelf or other accessors already see the
        // message.
        setMessage(message);
        if (content != null) {
            this.content = content;

            parseContent();
        }
    }

    /**
     * Compares references, not equals: an element whose parent is itself returns true, while a
     * different element with the same message id returns false.
     */
    public boolean isSameAsParent() {
        return this == parent;
    }

    public MessageElement getParent() {
        return parent;
    }

    public void setParent(MessageElement element) {
        parent = element;
    }

    public boolean isHidden() {
        return false;
    }

    public TIMMessage getMessage() {
        return message;
    }

    public TIMElem getElem() {
        return elem;
    }

    public void setMessage(TIMMessage message) {
        this.message = message;
        this.elem = findElem(message);
    }

    public MessageElementType getType() {
        return type;
    }

    protected void parseContent() {
    }

    /**
     * These accessors use the wrapped message without null checks, so an element must hold a
     * message before any of them is called.
     */
    public TIMMessageStatus getStatus() {
        return message.status();
    }

    public TIMConversationType getConversationType() {
        return message.getConversation().getType();
    }

    public String getPeer() {
        return message.getConversation().getPeer();
    }

    public String getSender() {
        return message.getSender();
    }

    public TIMUserProfile getSenderProfile() {
        return message.getSenderProfile();
    }

    public long getTimeStamp() {
        return message.timestamp();
    }

    public boolean remove() {
        return message.remove();
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public boolean isRead() {
        return message.isRead();
    }

    public String getDescription() {
        return "";
    }

    /**
     * Only version 2 is accepted. A missing or non-numeric "version" reads as 0 through optInt
     * and, like 1, throws with the localized message, while 3 or higher throws without one; the
     * method therefore either returns true or throws.
     */
    public static boolean isSupportedVersion(JSONObject message) {
        boolean compatible = false;

        int version = message.optInt("version");
        switch (version) {
            case 2:
                compatible = true;
                break;

            default:
                if (version < 2) {
                    throw new RuntimeException(new MessageVersionCompatibilityException(LangLandApp.instance.getString(R.string.message_version_compatibility_exception)));
                } else if (version > 2) {
                    throw new RuntimeException(new MessageVersionCompatibilityException());
                }

                break;
        }

        return compatible;
    }

    public static MessageElement fromMessage(TIMMessage message) {
        MessageElement r;

        // A message with no elements, or one where findElem yields null, becomes an unknown
        // element.
        if (message.getElementCount() > 0) {
            // findElem stops at the first non-custom element, so a mixed message is classified by
            // that element.
            TIMElem elem = findElem(message);

            if (elem != null) {

                switch (elem.getType()) {
                    case Text:
                        r = new TextMessageElement(MessageElementType.TEXT, message);
                        break;
                    case Sound:
                        r = new SoundMessageElement(MessageElementType.SOUND, message);
                        break;
                    case Image:
                        r = new ImageMessageElement(MessageElementType.IMAGE, message);
                        break;
                    case GroupTips:
                        r = new GroupTipsMessageElement(MessageElementType.GROUPTIPS, message);
                        break;
                    case Custom:
                        TIMCustomElem customElem = (TIMCustomElem) elem;
                        byte[] data = customElem.getData();
                        String content;
                        JSONObject messageContent;
                        String messageType;
                        try {
                            // The payload must be UTF-8 JSON with a "message_type" string, e.g.
                            // {"message_type":"LL:Tips","message_content":{...}}; anything that is
                            // not JSON or lacks the key gives an unknown element.
                            content = new String(data, "UTF-8");

                            messageContent = new JSONObject(content);
                            messageType = messageContent.getString("message_type");
                        } catch (UnsupportedEncodingException e1) {
                            r = new UnknownMessageElement(MessageElementType.UNKNOWN, message);
                            break;
                        } catch (JSONException e) {
                            e.printStackTrace();

                            r = new UnknownMessageElement(MessageElementType.UNKNOWN, message);
                            break;
                        }
                        // Subclass constructors parse at once, so their failures surface here as
                        // RuntimeExceptions.
                        try {
                            // An empty type, or one matching no compared constant, gives an
                            // unknown element.
                            if (!TextUtils.isEmpty(messageType)) {

                                if (CustomElemType.VCARD.getDescription().equals(messageType)) {
                                    r = new VCardMessageElement(MessageElementType.VCARD, message, messageContent);
                                } else if (CustomElemType.ADDFRIENDREQUEST.getDescription().equals(messageType)) {
                                    r = new AddFriendRequestMessageElement(MessageElementType.ADDFRIENDREQUEST, message, messageContent);
                                } else if (CustomElemType.ADDFRIENDSUCCEEDED.getDescription().equals(messageType)) {
                                    r = new AddFriendSucceededMessageElement(MessageElementType.ADDFRIENDSUCCEEDED, message, messageContent);
                                } else if (CustomElemType.TOPIC.getDescription().equals(messageType)) {
                                    r = new TopicMessageElement(MessageElementType.TOPIC, message, messageContent);
                                } else if (CustomElemType.LLTIPS.getDescription().equals(messageType)) {
                                    r = new LLTipsMessageElement(MessageElementType.LLTIPS, message, messageContent);
                                } else if (CustomElemType.LLREWARDTIPS.getDescription().equals(messageType)) {
                                    r = new LLRewardTipsMessageElement(MessageElementType.LLREWARDTIPS, message, messageContent);
                                } else if (CustomElemType.ORDEROPERATION.getDescription().equals(messageType)) {
                                    r = new OrderOperationMessageElement(MessageElementType.ORDEROPERATION, message, messageContent);
                                } else if (CustomElemType.ORDERSTATUSTIPS.getDescription().equals(messageType)) {
                                    r = new OrderStatusTipsMessageElement(MessageElementType.ORDERSTATUSTIPS, message, messageContent);
                                } else if (CustomElemType.TOPICLIKE.getDescription().equals(messageType)) {
                                    r = new TopicLikeMessageElement(MessageElementType.TOPICLIKE, message, messageContent);
                                } else if (CustomElemType.LLREWARDOPERATION.getDescription().equals(messageType)) {
                                    r = new PresentMesageElement(MessageElementType.LLREWARDOPERATION, message, messageContent);
                                } else if (CustomElemType.COURSEORDEROPERATION.getDescription().equals(messageType)) {
                                    r = new CourseOrderMesageElement(MessageElementType.COURSEORDER, message, messageContent);
                                } else if (CustomElemType.NEWAUTH.getDescription().equals(messageType)) {
                                    r = new NewAuthMessageElement(MessageElementType.NEWAUTH, message, messageContent);
                                } else {
                                    r = new UnknownMessageElement(MessageElementType.UNKNOWN, message);
                                }
                            } else {
                                r = new UnknownMessageElement(MessageElementType.UNKNOWN, message);
                            }

                        } catch (RuntimeException e) {
                            // Version and decode failures keep their message text so the unknown
                            // element can show it, while any other runtime failure gives a bare
                            // unknown element.
                            if (e.getCause() instanceof MessageVersionCompatibilityException) {
                                r = new UnknownMessageElement(MessageElementType.UNKNOWN, message, e.getCause().getMessage());
                            } else if (e.getCause() instanceof MessageDecodeErrorException) {
                                r = new UnknownMessageElement(MessageElementType.UNKNOWN, message, e.getCause().getMessage());
                            } else {
                                r = new UnknownMessageElement(MessageElementType.UNKNOWN, message);
                            }
                        }
                        break;
                    case Location:
                    default:
                        r = new UnknownMessageElement(MessageElementType.UNKNOWN, message);

                        break;
                }
            } else {
                r = new UnknownMessageElement(MessageElementType.UNKNOWN, message);

            }
        } else {
            r = new UnknownMessageElement(MessageElementType.UNKNOWN, message);

        }


        return r;
    }

    /**
     * Returns the first non-custom element, or, when every element is custom, the last one; e.g.
     * [Custom, Text, Custom] gives Text and [Custom, Custom] gives the second Custom. A message
     * with no elements, or any exception during the scan, yields null.
     */
    public static TIMElem findElem(TIMMessage message) {
        TIMElem elem = null;
        try {
            int elemCount = (int) message.getElementCount();
            for (int i = 0; i < elemCount; i++) {
                elem = message.getElement(i);

                if (TIMElemType.Custom.equals(elem.getType())) {
                    TIMCustomElem customElem = (TIMCustomElem) elem;

                    // Custom elements never stop the search; the last one examined is returned
                    if ((customElem.getData() != null) && (customElem.getData().length == 0)) {
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            elem = null;
        }

        return elem;
    }

    /**
     * Two elements are equal when their message ids match, and hashCode is derived from the same
     * id, so hash collections treat them as equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        if (o instanceof MessageElement) {
            MessageElement other = (MessageElement) o;
            eq = TextUtils.equals(message.getMsgId(), other.getMessage().getMsgId());
        }
        return eq;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and TextUtils.equals treats two null ids as equal, so such
        // elements stay consistent with equals.
        String msgId = message.getMsgId();
        return msgId == null ? 0 : msgId.hashCode();
    }
}
