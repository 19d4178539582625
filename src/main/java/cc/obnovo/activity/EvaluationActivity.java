/*
 * Lets the user rate an order with one to five stars, write a comment and, outside seller mode,
 * pick reason labels, then submits through EvaluationActivityPresenter. The "show_type" extra
 * selects the mode. "seller" hides the label area and never creates the reason adapter. "buyer"
 * also refilters the labels whenever the score changes and sends the selected label ids. setScore
 * drives the form: it darkens all stars, stores the score, lights the first N stars with a
 * caption, and in buyer mode refreshes the labels. These come from the shared CrashData.allLabels
 * into the list the grid shows. The options menu submits after validateForm, and back asks for
 * confirmation before closing.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.EvalReasonAdapter;
import cc.obnovo.app.CrashData;
import cc.obnovo.component.AlertDialog;
import cc.obnovo.component.MyGridView;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Evaluate;
import cc.obnovo.datacenter.model.Label;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.presenter.EvaluationActivityPresenter;
import cc.obnovo.utils.StringUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class EvaluationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used only to look up the user whose small avatar fills the head image.
     */
    private String userId;
    private OrderChat order;
    public  String showType;
    private String orderSn;
    private Evaluate evaluation;

    /**
     * 0 means unrated, which validateForm rejects. init starts every form at 5.
     */
    private int score = 0;
    /**
     * Read from the "editFlag" extra, true by default. When false, the stars get no click
     * listeners and the comment box is disabled.
     */
    private boolean editable = true;

    private ImageView star1View;
    private ImageView star2View;
    private ImageView star3View;
    private ImageView star4View;
    private ImageView star5View;
    private ImageView userHeadView;

    private MyGridView reasonGrid;
    private EvalReasonAdapter reasonAdapter;

    private TextView evalLabelView;
    private EditText otherReasonEdit;
    private TextView label;
    private EvaluationActivityPresenter presenter;
    private AlertDialog alertDialog;
    /**
     * The reason adapter is built on this same list instance, so filterLabelsByScore clears and
     * refills it in place instead of replacing it.
     */
    private List<Label> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EvaluationActivityPresenter(this);

        setContentView(R.layout.activity_evaluation);
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.comment));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Copies a stored evaluation's score and comment into the form, and in buyer mode marks its
     * reason labels as selected. It does nothing while evaluation is null. The local list shadows
     * the field, so only the grid's selection changes, not the labels it shows.
     */
    private void fillFromEvaluation() {
        List<Label> list = new ArrayList<>();
        if (evaluation != null) {
            if ("buyer".equals(showType)) {
                this.score = evaluation.getScore();
                this.otherReasonEdit.setText(evaluation.getComment());

                // Null or empty reasons still pass an empty list to setSelect.
                if(evaluation.getReason() != null && evaluation.getReason().length > 0){
                    for (Label s : evaluation.getReason()) {
                        list.add(s);
                    }
                }

                reasonAdapter.setSelect(list);
                reasonAdapter.notifyDataSetChanged();
                // updateStarImages only lights stars. Stars above the new score stay as they were,
                // which is dark when reached through setScore.
                updateStarImages();
            } else {
                this.score = evaluation.getScore();
                this.otherReasonEdit.setText(evaluation.getComment());
                updateStarImages();
            }

        }

    }

    @Override
    public void initData() {
        userId = getIntent().getStringExtra("user_id");
        order = getIntent().getParcelableExtra("order");
        showType = getIntent().getStringExtra("show_type");
        editable = getIntent().getBooleanExtra("editFlag", true);
        // The "order" extra is required, because its order number is read right away.
        orderSn = order.getOrder_sn();

        // Labels are fetched only while the shared cache is empty; otherwise the set already
        // loaded is reused.
        if (CrashData.allLabels.size() == 0) {
            presenter.loadLabels();
        }

    }

    @Override
    public void initView2() {
        init();
    }

    /**
     * Refills list with the labels whose level equals the current score, for example only level-3
     * labels for score 3. A score outside 1..5 leaves the list empty. The buyer check guards the
     * notify call, because reasonAdapter is null in seller mode.
     */
    private void filterLabelsByScore() {
        list.clear();
        switch (score) {
            case 1:
                for (Label l : CrashData.allLabels) {
                    if (l.getLevel() == 1 ) {
                        list.add(l);
                    }
                }
                break;
            case 2:
                for (Label l : CrashData.allLabels) {
                    if (l.getLevel() == 2 ) {
                        list.add(l);
                    }
                }
                break;
            case 3:
                for (Label l : CrashData.allLabels) {
                    if (l.getLevel() == 3) {
                        list.add(l);
                    }
                }
                break;
            case 4:
                for (Label l : CrashData.allLabels) {
                    if (l.getLevel() == 4) {
                        list.add(l);
                    }
                }
                break;
            case 5:
                for (Label l : CrashData.allLabels) {
                    if (l.getLevel() == 5) {
                        list.add(l);
                    }
                }
                break;
            default:
                break;
        }
        if ("buyer".equals(showType)) {
            reasonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * fillFromEvaluation runs first because it can change score, and the filter must use the final
     * value.
     */
    public void refreshEvaluationViews(){
        fillFromEvaluation();
        filterLabelsByScore();
    }

    private void init() {

        // All view lookups and listener wiring share one try. A failure is logged through Timber
        // and skips the rest of the block, including the initial setScore(5). The avatar lookup
        // after the try runs in either case.
        try {
            userHeadView = (ImageView) findViewById(R.id.user_head_pic);
            star1View = (ImageView) findViewById(R.id.en_1);
            star2View = (ImageView) findViewById(R.id.en_2);
            star3View = (ImageView) findViewById(R.id.en_3);
            star4View = (ImageView) findViewById(R.id.en_4);
            star5View = (ImageView) findViewById(R.id.en_5);
            evalLabelView = (TextView) findViewById(R.id.eval_label);
            label = (TextView) findViewById(R.id.label);
            otherReasonEdit = (EditText) findViewById(R.id.other);
            reasonGrid = (MyGridView) findViewById(R.id.noScrollgridview);

            // Without listeners the stars show the score but cannot change it.
            if (editable) {
                star1View.setOnClickListener(this);
                star2View.setOnClickListener(this);
                star3View.setOnClickListener(this);
                star4View.setOnClickListener(this);
                star5View.setOnClickListener(this);
            } else {
                otherReasonEdit.setEnabled(false);
            }

            if ("seller".equals(showType)) {
                findViewById(R.id.t_l).setVisibility(View.GONE);
                findViewById(R.id.tshow_l).setVisibility(View.GONE);
                label.setText(getString(R.string.eval_s_tip));
            } else {
                reasonAdapter = new EvalReasonAdapter(EvaluationActivity.this, list);
                reasonAdapter.setClickable(editable);
                reasonGrid.setAdapter(reasonAdapter);
            }
            // Every form opens at five stars. In buyer mode this also performs the first label
            // filtering.
            setScore(5);
        } catch (Exception e) {
            Timber.e(e,"EvaluationActivity");
        }
        // 填充头像
        DataHelper.getInstance().getUser(userId, new DatabaseCallBack<User>() {
            @Override
            public void onSuccess(User v) {
                if (EvaluationActivity.this != null) {
                    Glide.with(getApplicationContext()).load(v.getAvatar_small()).into(userHeadView);
                }
            }

            @Override
            public void onError(String errorString) {
            }
        });

    }

    /**
     * For each case, lights stars 1 through score and sets the caption from the buyer or seller
     * string set. For example, score 3 in buyer mode lights en_1 to en_3 and shows eval_t_3. A
     * score outside 1..5 changes nothing. It never darkens a star, so callers reset first.
     */
    private void updateStarImages() {

        switch (score) {
            case 1:
                this.star1View.setImageResource(R.mipmap.ev_star);
                if ("buyer".equals(showType)) {
                    evalLabelView.setText(getString(R.string.eval_t_1));
                } else {
                    evalLabelView.setText(getString(R.string.eval_s_1));
                }
                break;
            case 2:
                this.star1View.setImageResource(R.mipmap.ev_star);
                this.star2View.setImageResource(R.mipmap.ev_star);
                if ("buyer".equals(showType)) {
                    evalLabelView.setText(getString(R.string.eval_t_2));
                } else {
                    evalLabelView.setText(getString(R.string.eval_s_2));
                }
                break;
            case 3:
                this.star1View.setImageResource(R.mipmap.ev_star);
                this.star2View.setImageResource(R.mipmap.ev_star);
                this.star3View.setImageResource(R.mipmap.ev_star);
                if ("buyer".equals(showType)) {
                    evalLabelView.setText(getString(R.string.eval_t_3));
                } else {
                    evalLabelView.setText(getString(R.string.eval_s_3));
                }
                break;
            case 4:
                this.star1View.setImageResource(R.mipmap.ev_star);
                this.star2View.setImageResource(R.mipmap.ev_star);
                this.star3View.setImageResource(R.mipmap.ev_star);
                this.star4View.setImageResource(R.mipmap.ev_star);
                if ("buyer".equals(showType)) {
                    evalLabelView.setText(getString(R.string.eval_t_4));
                } else {
                    evalLabelView.setText(getString(R.string.eval_s_4));
                }
                break;
            case 5:
                this.star1View.setImageResource(R.mipmap.ev_star);
                this.star2View.setImageResource(R.mipmap.ev_star);
                this.star3View.setImageResource(R.mipmap.ev_star);
                this.star4View.setImageResource(R.mipmap.ev_star);
                this.star5View.setImageResource(R.mipmap.ev_star);

                if ("buyer".equals(showType)) {
                    evalLabelView.setText(getString(R.string.eval_t_5));
                } else {
                    evalLabelView.setText(getString(R.string.eval_s_5));
                }
                break;
            default:
                break;
        }
    }

    /**
     * All five stars are darkened before the new score is lit, so going from 5 to 2 leaves stars 3
     * to 5 dark.
     */
    public void setScore(int score) {
        this.star1View.setImageResource(R.mipmap.ev_star_dark);
        this.star2View.setImageResource(R.mipmap.ev_star_dark);
        this.star3View.setImageResource(R.mipmap.ev_star_dark);
        this.star4View.setImageResource(R.mipmap.ev_star_dark);
        this.star5View.setImageResource(R.mipmap.ev_star_dark);
        this.score = score;
        updateStarImages();
        if ("buyer".equals(showType)) {
            refreshEvaluationViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item other than submit goes through onBackPressed and so through its
        // confirmation dialog.
        if (item.getItemId() == R.id.action_submit) {
            if (validateForm()) {
                submitEvaluation();
            }
        } else {
            onBackPressed();
        }
        return true;
    }

    /**
     * The checks run in order and stop at the first failure. A missing score shows a toast.
     * Otherwise a comment shorter than 15 characters, for example 14, puts an error on the comment
     * field.
     */
    private boolean validateForm() {
        if (score <= 0) {
            showToast(getString(R.string.eval_check));
            return false;
        }

        if (StringUtil.isTextEmpty(otherReasonEdit)
                || otherReasonEdit.getText().length() < 15) {
            otherReasonEdit.setError(getString(R.string.other_reason));
            return false;
        }
        return true;
    }

    private void submitEvaluation() {
        showLoading(getString(R.string.waiting_msg));
        if ("buyer".equals(showType)) {
            // The selected label ids are copied into an int array in selection order. Any other
            // mode sends null reasons.
            int size = reasonAdapter.getSelect().size();
            int[] reason = new int[size];
            for (int i = 0; i < size; i++) {
                reason[i] = reasonAdapter.getSelect().get(i).getId();
            }
            presenter.submitEvaluation(order, score, reason,  otherReasonEdit.getText().toString());
        } else {
            presenter.submitEvaluation(order, score, null,  otherReasonEdit.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back behaviour: a confirmation dialog opens, and only confirm
        // finishes the activity. Cancel just dismisses the dialog.
        alertDialog = new AlertDialog();
        alertDialog.setTitle(getString(R.string.alert_dialog_title));
        alertDialog.setContent(getString(R.string.cancle_eval_contont));
        alertDialog.show(getSupportFragmentManager(), "AlertDialog");
        alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
            @Override
            public void cancel() {
                alertDialog.dismiss();
            }

            @Override
            public void confirm() {
                alertDialog.dismiss();
                EvaluationActivity.this.finish();
            }
        });

    }

    /**
     * Each star id maps to its score. These clicks arrive only when the stars were wired in
     * editable mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.en_1:
                setScore(1);
                break;
            case R.id.en_2:
                setScore(2);
                break;
            case R.id.en_3:
                setScore(3);
                break;
            case R.id.en_4:
                setScore(4);
                break;
            case R.id.en_5:
                setScore(5);
                break;
            default:
                break;
        }
    }

}
