/*
 * Shows the refund reasons for the order passed in the launching intent and adapts to the current
 * user. A buyer who has not yet given reasons can pick reasons and submit a refund, a buyer who
 * already gave reasons sees them read-only, and anyone else gets buttons to accept or refuse the
 * refund. initView2 relies on initData having already set order, userRole and editable. Each
 * server action goes through ChatOperationPresenter.refundOrder behind a loading indicator, and on
 * success it sets RESULT_OK and closes the screen.
 */
package cc.obnovo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.AlertDialog;
import cc.obnovo.component.MyGridView;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Label;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.presenter.ChatOperationPresenter;
import cc.obnovo.presenter.RefundActivityPresenter;
import cc.obnovo.utils.StringUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Refund Activity for both buyer and seller
 */
public class RefundActivity extends BaseActivity implements
    View.OnClickListener {
  // General UI
  private MyGridView reasonGrid;
  /**
   * Holds which reasons are selected; it only lets the user toggle them when editable is true.
   */
  private EvalReasonAdapter reasonAdapter;
  private MenuItem submitMenuItem;
  private EditText otherReasonInput;

  // Seller UI
  private TextView label;
  private TextView name;
  private TextView refundButton;
  private TextView refuseRefundButton;
  private ImageView avatarView;

  private ChatOperationPresenter chatOperationPresenter = new ChatOperationPresenter();
  private RefundActivityPresenter refundPresenter;

  // 0 for buyer - first time refund
  // 1 for buyer - more than one times refund
  // 2 for seller
  private int userRole;
  /**
   * Stays true until initData runs, then is true only for userRole 0.
   */
  private boolean editable = true;
  private OrderChat order;
  /**
   * Comma-joined ids of the selected reasons, rebuilt on each validation and read by
   * submitRefundRequest; selected ids 3 and 7 give "3,7".
   */
  private String reasonIds;

  /**
   * Backing list shared with reasonAdapter, so changes to it appear only after
   * notifyDataSetChanged.
   */
  private List<Label> list = new ArrayList<Label>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    refundPresenter = new RefundActivityPresenter(this);
    setContentView(R.layout.activity_refund);
  }

  @Override protected void onResume() {
    super.onResume();
    setToolbarTitle(getString(R.string.refund));
  }

  @Override protected boolean shouldUseScrollView() {
    return true;
  }

  @Override public void initData() {
    order = getIntent().getParcelableExtra("order");
    // The buyer id is turned into a string with + "" so it can be compared with the current user's
    // id. A buyer with neither reason gets role 0, a buyer with either reason gets role 1, and
    // everyone else gets role 2.
    if (TextUtils.equals(app.getCurrentUser().getUser_id(), order.getBuyer_user_id() + "")) {
      userRole = (TextUtils.isEmpty(order.getMain_reason())
          && TextUtils.isEmpty(order.getOther_reason())) ? 0 : 1;
    } else {
      userRole = 2;
    }
    editable = userRole == 0;
  }

  /**
   * Appends the cached refund labels to the grid's list and redraws it, without restoring any
   * earlier selection.
   */
  public void loadReasons() {
    list.addAll(CrashData.refundLabels);
    reasonAdapter.notifyDataSetChanged();
  }

  @Override public void initView2() {
    // order is null when the intent has no "order" extra, and then the screen closes with a toast.
    if (order != null) {
      init();
      loadReasonsAndSeller();
    } else {
      showToast(getString(R.string.order_info_error));
      finish();
    }
  }

  /**
   * Fills the inputs from the order's saved reasons. Selections are matched against
   * CrashData.refundLabels, so the cache must be filled first.
   */
  public void restoreSelectedReasons() {
    if (!TextUtils.isEmpty(order.getOther_reason())) {
      otherReasonInput.setText(order.getOther_reason());
    }
    String main_reason = order.getMain_reason();
    if (!TextUtils.isEmpty(main_reason)) {
      // main_reason holds label ids, for example "2,5", which selects the cached labels with id 2
      // and 5. An id with no matching label is skipped silently.
      String[] mains = main_reason.split(",");
      if (mains != null && mains.length > 0) {
        List<Label> selectReasons = new ArrayList<>();
        for (String main : mains) {
          int mainId = Integer.valueOf(main);
          for (Label reason : CrashData.refundLabels) {
            if (reason.getId() == mainId) {
              selectReasons.add(reason);
              break;
            }
          }
        }
        reasonAdapter.setSelect(selectReasons);
        reasonAdapter.notifyDataSetChanged();
      }
    }
  }

  private void init() {
    otherReasonInput = (EditText) findViewById(R.id.other);
    label = (TextView) findViewById(R.id.label);
    name = (TextView) findViewById(R.id.name);
    refundButton = (TextView) findViewById(R.id.refund);
    refuseRefundButton = (TextView) findViewById(R.id.refuse_refund);
    avatarView = (ImageView) findViewById(R.id.user_head_pic);
    reasonGrid = (MyGridView) findViewById(R.id.noScrollgridview);

    // The adapter works on the shared list, which is still empty here and is filled afterwards.
    reasonAdapter = new EvalReasonAdapter(this, list);
    reasonAdapter.setClickable(editable);
    reasonGrid.setAdapter(reasonAdapter);
    otherReasonInput.setEnabled(editable);
    // A read-only field loses its hint so that an empty box does not prompt for input.
    if (!editable) {
      otherReasonInput.setHint(null);
    }
    // Only role 2 sees the header and the action buttons, and only there are the click listeners
    // attached.
    if (userRole == 2) {
      findViewById(R.id.level_rela).setVisibility(View.VISIBLE);
      findViewById(R.id.buttom_lin).setVisibility(View.VISIBLE);
      refundButton.setOnClickListener(this);
      refuseRefundButton.setOnClickListener(this);
      findViewById(R.id.contact).setOnClickListener(this);
    }
  }

  private void loadReasonsAndSeller() {
    // If the label cache is filled, the grid is filled and the saved reasons restored right away;
    // otherwise the presenter is asked to load the labels.
    if (CrashData.refundLabels.size() > 0) {
      list.addAll(CrashData.refundLabels);
      reasonAdapter.notifyDataSetChanged();
      restoreSelectedReasons();
    } else {
      refundPresenter.loadRefundLabels();
    }
    // Fetches the seller's user record by seller id to fill the name, label text and avatar; if it
    // fails, the header stays blank.
    if (userRole == 2) {
      String seller_id = order.getSeller_user_id() + "";
      DataHelper.getInstance().getUser(seller_id, new DatabaseCallBack<User>() {
        @Override public void onSuccess(User result) {
          name.setText(result.getFull_name());
          label.setText(R.string.main_reason);
          Glide.with(getApplicationContext())
              .load(result.getAvatar_small())
              .dontAnimate()
              .placeholder(R.mipmap.default_head)
              .into(avatarView);
        }

        @Override public void onError(String err) {
        }
      });
    }
  }

  // Only a first-time refunding buyer sees the submit menu
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // editable is true only for role 0, so other roles get the default menu.
    if (editable) {
      getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
      if (menu.findItem(R.id.action_submit) != null) {
        submitMenuItem = menu.findItem(R.id.action_submit);
        submitMenuItem.setTitle(getString(R.string.refund_b));
      }
      return true;
    } else {
      return super.onCreateOptionsMenu(menu);
    }
  }

  // Check user input and apply reasons if validated
  // Return user input validation
  private boolean collectAndValidateReasons() {
    boolean validated = false;
    List<Label> selectReasons = reasonAdapter.getSelect();
    // Resetting the ids here keeps a second submit attempt from appending to ids left over from
    // the first.
    reasonIds = "";
    if (selectReasons != null && selectReasons.size() > 0) {
      for (int i = 0; i < selectReasons.size(); i++) {
        if (i > 0) {
          reasonIds += ",";
        }
        reasonIds += selectReasons.get(i).getId();
      }
    }
    // Input passes when either the free text or the id list is non-empty, and fails with a toast
    // only when both are empty.
    if (StringUtil.isTextEmpty(otherReasonInput) && TextUtils.isEmpty(reasonIds)) {
      showToast(getString(R.string.notify_select_refund_reason));
    } else {
      validated = true;
    }
    return validated;
  }

  // Make refund request to server
  private void submitRefundRequest() {
    String other = otherReasonInput.getText().toString();
    showLoading("");
    // Sends action code 4 together with the reason ids and the free text exactly as typed.
    chatOperationPresenter.refundOrder(order.getOrder_sn(), 4, reasonIds, other,
        new ChatOperationPresenter.ChatOperationPresenterListener() {
          @Override public void onSuccess() {
            dismissLoading();
            setResult(Activity.RESULT_OK);
            finish();
          }

          @Override public void onFailure(int errorCode, String errorMessage) {
            dismissLoading();
            showToast(errorMessage);
          }
        });
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Any other item, such as toolbar navigation, acts as back.
    if (item.getItemId() == R.id.action_submit) {
      if (collectAndValidateReasons()) {
        submitRefundRequest();
      }
    } else {
      onBackPressed();
    }
    return true;
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.refund:
        // Accepting a refund asks for confirmation first, and action code 6 is sent only from
        // confirm().
        AlertDialog dialog = new AlertDialog();
        dialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
          @Override public void cancel() {
          }

          @Override public void confirm() {
            showLoading("");
            chatOperationPresenter.refundOrder(order.getOrder_sn(), 6, null, null,
                new ChatOperationPresenter.ChatOperationPresenterListener() {
                  @Override public void onSuccess() {
                    dismissLoading();
                    setResult(Activity.RESULT_OK);
                    finish();
                  }

                  @Override public void onFailure(int errorCode, String errorMessage) {
                    dismissLoading();
                    showToast(errorMessage);
                  }
                });
          }
        });
        dialog.setTitle(getString(R.string.alert_dialog_title));
        dialog.setContent(getString(R.string.confirm_a_refund));
        dialog.show(getSupportFragmentManager(), "AlertDialog");
        break;
      case R.id.refuse_refund:
        showLoading("");
        // Refusing sends action code 5 at once, with no confirmation and no reasons.
        chatOperationPresenter.refundOrder(order.getOrder_sn(), 5, null, null,
            new ChatOperationPresenter.ChatOperationPresenterListener() {
              @Override public void onSuccess() {
                dismissLoading();
                setResult(Activity.RESULT_OK);
                finish();
              }

              @Override public void onFailure(int errorCode, String errorMessage) {
                dismissLoading();
                showToast(errorMessage);
              }
            });
        break;
      case R.id.contact:
        // The contact button opens the feedback URL in WebActivity.
        Intent intent = new Intent(RefundActivity.this, WebActivity.class);
        intent.putExtra("url", HttpConstants.FEEDBACK_INDEX_URL);
        startIntentSlideRight(intent);
        break;
    }
  }
}
