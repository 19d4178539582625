/*
 * Holds process-wide mutable state as public static fields: load flags, call status, pending text,
 * label and topic lists, a String-keyed chat map, a nearby-user list, a language code, a log file
 * and a call start time. Other classes read and write these fields directly; the flags start
 * false, the lists and map start empty, and none of the collections is synchronized.
 */
package cc.obnovo.app;

import cc.obnovo.datacenter.model.Label;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.datacenter.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashData {
    public static boolean dataLoaded = false;//数据是否被加载过
    public static boolean labelsLoaded = false;
    public static boolean callConnected = false; //当前通话是否已接通
    public static boolean usersLoaded = false; //用户是否被加载过

    public static String pendingText = ""; //待发送的文本信息

    public static List<Label> allLabels = new ArrayList<>();
    public static List<Label> selectedLabels = new ArrayList<>();//当前选中的标签,更新订单时使用
    public static List<Label> refundLabels = new ArrayList<>();//退款原因标签

    public static Map<String, OrderChat> orderChatMap = new HashMap<>();//通话双方会话信息

    public static List<TopicLabel> recommendTopicLabels = new ArrayList<>();//推荐话题
    public static List<TopicLabel> hotTopicLabels = new ArrayList<>();//热门话题
    public static List<TopicLabel> schoolRecommendTopicLabels = new ArrayList<>();//学校页推荐话题
    public static List<TopicLabel> schoolHotTopicLabels = new ArrayList<>();//学校页热门话题


    public static List<User> userList = new ArrayList<>(); //附近用户集合



    public static String languageCode = "zh"; //语言代码, 默认中文

    /**
     * Both start null and nothing in this class assigns them.
     */
    public static File crashLogFile;
    public static Date callStartDate;
}
