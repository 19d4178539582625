/*
 * Sends a topic-label search request and passes the parsed labels to a callback supplied by the
 * caller. search() builds the query URL, uses a guest endpoint when there is no cached login data,
 * notes a first-page request, and hands itself to NetworkManager as the response subscriber.
 * onSuccess() tags every label as a search result and calls showResults for a first page or
 * appendResults otherwise, passing back the construction-time index. search() sets the callback
 * field, so it must run before any response arrives.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索话题标签
 * 
 */

public class SearchPresenter extends HttpResponseJSONArrayCompatSubscriber {
    /**
     * An opaque number passed back to the callback unchanged, so one listener can tell several
     * presenters' results apart.
     */
    private int index = 0;
    private SearchCallBack callback;
    private boolean firstPage = false;
    /**
     * Sent as the type query parameter on every search; it stays 0 when the two-argument
     * constructor is used.
     */
    private int type=0;
    public interface SearchCallBack{
        void showResults(List<TopicLabel> labels, int search_index);
        void appendResults(List<TopicLabel> labels, int search_index);
    }
    private BaseActivity activity;
    public SearchPresenter(BaseActivity activity, int index){
        this.index = index;
        this.activity = activity;
    }
    public SearchPresenter(BaseActivity activity, int index,int type){
        this.index = index;
        this.activity = activity;
        this.type = type;
    }
    public void search(String search, int last_id,SearchCallBack back){
        callback = back;
        String url ;
        // Without cached data there is no access token, so the guest endpoint is queried without
        // one.
        if(activity.getLangLandApp().getCacheData() == null){
            url = HttpConstants.TOPIC_POLY_SEARCH_ALT_URL +"?search="+ encodeParam(search);
        }else {
            url = HttpConstants.TOPIC_POLY_SEARCH_URL +"?access_token="+activity.getLangLandApp().getCacheData().getAccessToken()+ "&search="+ encodeParam(search);
        }
        url+="&type="+type;
        // A last_id of 0 or less asks for the first page; last_id 25 appends "&last_id=25", and
        // the reply goes to appendResults.
        if(last_id > 0){
            url +="&last_id="+last_id;
        }else{
            firstPage = true;
        }
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url,this);
    }

    /**
     * Returns null for null input and otherwise form-encodes with UTF-8, so "a b" becomes "a+b".
     * It falls back to the raw text if the charset is reported unsupported. SearchUserPresenter
     * also uses it, so it has package visibility.
     */
    static String encodeParam(String s){
        if(s == null){
            return s;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        }catch (UnsupportedEncodingException e){
            return s;
        }
    }

    @Override
    public void onSuccess(int statusCode, String responseBody,JSONArray response) {
        try {
            // Any parse or callback exception is caught below and dropped, so neither callback
            // method runs for that response.
            List<TopicLabel> labels = JsonUtils.parseList(response.toString(), TopicLabel.class);
            for (TopicLabel item : labels){
                item.setType(TopicLabel.TYPE_SEARCH);
            }
            if(firstPage){
                callback.showResults(labels, index);
            }else{
                callback.appendResults(labels, index);
            }
        }catch (Exception e){

        }
    }

    /**
     * Failures and onNext events are not passed on to the callback.
     */
    @Override
    public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {

    }

    @Override
    public void onNext(Object o) {

    }
}
