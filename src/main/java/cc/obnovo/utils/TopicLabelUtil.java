/*
 * Keeps a history of topic titles in SharedPreferences under his_topic_label as one
 * comma-terminated string, newest first. saveHistory reads the current history through loadHistory
 * to drop titles already stored, and loadHistory turns each stored title back into a TopicLabel of
 * type 2.
 */
package cc.obnovo.utils;

import android.content.Context;

import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.datacenter.model.TopicLabelMulti;

import java.util.ArrayList;
import java.util.List;

public class TopicLabelUtil {

    public static void saveHistory(Context ctx, List<TopicLabel> list) {
        StringBuffer buffer = new StringBuffer("");
        String oldHistory = SharedPreferencesUtil.getString(ctx, "his_topic_label", "");
        // A null or empty list leaves the stored history untouched.
        if (list != null && list.size() > 0) {
            List<TopicLabel> oldHistoryList = loadHistory(ctx);
            // Titles already in history are skipped by exact title match, but duplicates within
            // list itself are all written. History "a,b," with list [b, c] stores "c,a,b,".
            if (oldHistoryList.size() > 0) {// 去重复
                boolean notInHistory = true;
                for (TopicLabel topicLabel : list) {
                    notInHistory = true;
                    for (TopicLabel hisTopicLabel : oldHistoryList) {
                        if (hisTopicLabel.getTopic_poly_multi().getTopic_poly_title().equals(
                                topicLabel.getTopic_poly_multi().getTopic_poly_title())) {
                            notInHistory = false;
                            break;
                        }
                    }
                    if (notInHistory)
                        buffer.append(topicLabel.getTopic_poly_multi().getTopic_poly_title() + ",");
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    buffer.append(list.get(i).getTopic_poly_multi().getTopic_poly_title());
                    buffer.append(",");
                }
            }
            // oldHistory应该在后面
            SharedPreferencesUtil.putString(ctx, "his_topic_label", buffer.append(oldHistory).toString());
        }
    }

    public static List<TopicLabel> loadHistory(Context ctx) {
        List<TopicLabel> list = new ArrayList<TopicLabel>();
        String oldHistory = SharedPreferencesUtil.getString(ctx, "his_topic_label", "");
        if (!StringUtil.isEmpty(oldHistory)) {
            // split drops the trailing empty entry left by the final comma, so "c,a,b," yields
            // three labels.
            String[] hisArray = oldHistory.split(",");
            if (hisArray != null && hisArray.length > 0) {
                for (String title : hisArray) {
                    TopicLabel label = new TopicLabel();
                    TopicLabelMulti topicLabelMulti = new TopicLabelMulti();
                    topicLabelMulti.setTopic_poly_title(title);
                    label.setTopic_poly_multi(topicLabelMulti);
                    label.setType(2);
                    list.add(label);
                }
            }
        }
        return list;
    }


}
