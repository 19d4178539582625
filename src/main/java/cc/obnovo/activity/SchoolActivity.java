/*
 * Lets the user pick a school in two steps and saves it to the profile. The area line opens
 * SchoolAreaActivity with request 1. The name line opens SelectSchoolActivity with request 2,
 * passing the chosen area and city ids. onActivityResult stores the returned regions and school
 * and shows their names. Saving sends the school id through profileUpdate, stores the returned
 * user in the database and as the app's current user, and closes with result 1313; Back returns 9
 * instead.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.database.DataHelper;
import cc.obnovo.datacenter.model.Region;
import cc.obnovo.datacenter.model.School;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;

import java.util.HashMap;
import java.util.Map;

public class SchoolActivity extends BaseActivity implements View.OnClickListener {
    private TextView areaInfoView;
    private TextView nameInfoView;
    private Region province;
    private Region city;
    private Region area;
    private School school;
    /**
     * Replaced in initData, which defaults to 1 when the extra is missing; value 1 hides the close
     * button.
     */
    private int show_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_school);
    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.title_activity_school));
    }

    @Override
    public void initData() {
        this.show_type = getIntent().getIntExtra("show_type", 1);
    }

    @Override
    public void initView2() {
        findViewById(R.id.school_area_line).setOnClickListener(this);
        findViewById(R.id.school_name_line).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        this.areaInfoView = (TextView) findViewById(R.id.area_info);
        this.nameInfoView = (TextView) findViewById(R.id.name_info);
        if (1 == this.show_type) {
            findViewById(R.id.close).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent leaves every choice unchanged; only the request code is checked,
        // never the result code.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    this.province = (Region) data.getParcelableExtra("province");
                    this.city = (Region) data.getParcelableExtra("city");
                    this.area = (Region) data.getParcelableExtra("area");
                    // Shows the three names separated by spaces, such as "P C A"; all three extras
                    // must be present, since each is dereferenced.
                    this.areaInfoView.setText(this.province.getArea() + " " + this.city.getArea() + " " + this.area.getArea());
                    return;
                case 2:
                    this.school = (School) data.getParcelableExtra("school");
                    this.nameInfoView.setText(this.school.getSchool());
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller receives 9.
        setResult(9);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                setResult(1313);
                finish();
                return;
            case R.id.school_area_line:
                startActivityWithRequestCode(SchoolAreaActivity.class, 1);
                return;
            case R.id.school_name_line:
                // Only province is checked, but province, city and area are all set from the same
                // result, so city and area are present whenever province is.
                if (this.province == null) {
                    showToast(getString(R.string.school_area_tips));
                    return;
                }
                Intent intent = new Intent(this, SelectSchoolActivity.class);
                // SelectSchoolActivity receives the area's id as "dist_id" and the city's id; the
                // province is not sent.
                intent.putExtra("dist_id", area.getId());
                intent.putExtra("city_id", city.getId());
                startActivityForResult(intent, 2);
                return;
            case R.id.save:
                if (this.school == null) {
                    showToast(getString(R.string.please_select_school_name));
                    return;
                }
                // The id is sent as a string, so id 42 becomes "42".
                Map<String, String> requestData = new HashMap();
                requestData.put("school_id", school.getId() + "");
                NetworkManager.getInstance().profileUpdate(requestData, this.showLoadingAction, this.dismissLoadingAction).subscribe(new HttpResponseSubscriber<User>() {
                    @Override
                    public void onSuccess(User user) {
                        // The updated user is written locally and set on the app before the result
                        // is set and the screen finishes.
                        DataHelper.getInstance().insertUser(user);
                        SchoolActivity.this.getLangLandApp().setCurrentUser(user);
                        SchoolActivity.this.setResult(1313);
                        SchoolActivity.this.finish();
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        super.onFailure(e);
                        // Only failures that carry a message open the dialog; others run only the
                        // superclass handler.
                        if (e != null && e.getMessage() != null) {
                            SchoolActivity.this.showMessageDialog(SchoolActivity.this.getString(R.string.tip), e.getMessage(), null);
                        }
                    }
                });
                return;
            default:
                return;
        }
    }
}
