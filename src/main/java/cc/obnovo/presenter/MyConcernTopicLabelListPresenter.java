/*
 * Fetches one page of topic labels from the self topic endpoint using the given access token,
 * parses the JSON array into TopicLabel objects and hands them to a LoadDataCallBack. Responses
 * read the callback from the field instead of capturing it, so detach() can null it and any
 * response that arrives afterwards is dropped. The refresh flag decides whether the last_id paging
 * parameter is sent, and which pair of callback methods receives the outcome.
 */
package cc.obnovo.presenter;

import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.JsonUtils;
import cc.obnovo.utils.LoadDataCallBack;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyConcernTopicLabelListPresenter {

    /**
     * Holds the callback from the most recent loadTopicLabels call. A later call replaces it, so
     * responses to an earlier request also reach the newer callback.
     */
    LoadDataCallBack<List<TopicLabel>> callback;

    public void loadTopicLabels(int lastId, LoadDataCallBack<List<TopicLabel>> callback, final boolean refresh, final String toke) {
            this.callback = callback;
            String url=HttpConstants.TOPIC_POLY_SELF_URL+"?access_token="+toke;
            // A refresh omits last_id. Otherwise lastId is appended; for example, lastId 42 adds
            // &last_id=42.
            if (!refresh) {
                url+="&last_id="+lastId;
            }
            NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url,
                    new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                        @Override
                        public void onSuccess(int statusCode, String result, JSONArray object) {
                            try {
                                List<TopicLabel> topicLabels = JsonUtils.parseList(object.toString(), TopicLabel.class);
                               // Checked on every response because detach() may have run while the
                               // request was in flight.
                               if(MyConcernTopicLabelListPresenter.this.callback!=null){
                                   if(refresh){
                                       MyConcernTopicLabelListPresenter.this.callback.onDataLoaded(topicLabels);
                                   }else{
                                       MyConcernTopicLabelListPresenter.this.callback.onDataRefreshed(topicLabels);
                                   }
                               }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                            // A 401 status produces no callback at all. Every other failure passes
                            // the status code and e.getMessage() to the error method that the
                            // refresh flag selects.
                            if( 401!=statusCode&&MyConcernTopicLabelListPresenter.this.callback!=null) {
                                if(refresh){
                                    MyConcernTopicLabelListPresenter.this.callback.onRefreshError(statusCode, e.getMessage());
                                }else{
                                    MyConcernTopicLabelListPresenter.this.callback.onLoadError(statusCode, e.getMessage());
                                }
                            }
                        }
                    });
    }

    /**
     * After this, pending responses find a null callback and do nothing.
     */
    public void detach() {
        callback = null;
    }
}
