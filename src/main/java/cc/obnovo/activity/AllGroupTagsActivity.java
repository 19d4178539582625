package cc.obnovo.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.FlowLayout;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.GroupTag;
import cc.obnovo.utils.DensityUtil;

/**
 * 群组全部标签: shows every tag of the group passed as extra "group".
 */
public class AllGroupTagsActivity extends BaseActivity {

    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_group_tags);
    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    public void initData() {
        group = getIntent().getParcelableExtra("group");
    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.group_tags));
        FlowLayout tagsLayout = (FlowLayout) findViewById(R.id.group_tags);
        if (group == null || group.getGroup_tag() == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtil.dip2px(this, 10);
        int paddingHor = DensityUtil.dip2px(this, 12);
        int paddingVer = DensityUtil.dip2px(this, 7);
        params.setMargins(0, 0, margin, margin);
        Resources resources = getResources();
        for (GroupTag tag : group.getGroup_tag()) {
            if (!TextUtils.isEmpty(tag.getTag_name())) {
                TextView tagView = new TextView(this);
                tagView.setText(tag.getTag_name());
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tagView.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
                tagView.setTextColor(resources.getColor(R.color.text_white));
                tagView.setBackgroundDrawable(resources.getDrawable(R.drawable.group_tag_bg));
                tagsLayout.addView(tagView, params);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
}
