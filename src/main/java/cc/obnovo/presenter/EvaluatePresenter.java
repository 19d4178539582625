/*
 * Loads a user's evaluations one page at a time and hands each page to the attached View. setView
 * must be called first with a non-null view, because onNext calls it without a check. Errors and
 * completion are ignored, so the view hears nothing when a load fails.
 */
package cc.obnovo.presenter;

import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.Evaluate;
import cc.obnovo.http.ListResult;
import cc.obnovo.http.NetworkManager;

import java.util.List;

import rx.Subscriber;

public class EvaluatePresenter implements LifecycleCallbacks{

    private View view;

    public void setView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("View must not be null!");
        }
        this.view = view;
    }

    public void loadEvaluations(String userId, int lastId) {
        String url = HttpConstants.EVALUATE_URL + "/" + userId;
        // A lastId of 0 or less fetches the first page. A lastId of 40 for user 7, for example,
        // gives EVALUATE_URL/7?last_id=40.
        if (lastId > 0) {
            url += "?last_id=" + lastId;
        }
        NetworkManager
                .getInstance()
                .getEvaluationList(url)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Each emitted item is cast to ListResult<Evaluate>, and only its
                        // resp_data list reaches the view.
                        onListResult((ListResult<Evaluate>) o);
                    }

                    public void onListResult(ListResult<Evaluate> data){
                        view.showEvaluations(data.getResp_data());
                    }
                });
    }


    public interface View {

        void showEvaluations(List<Evaluate> evaluateList);
    }
}
