/*
 * Gates the topic release dialog on the current user having a school set, and otherwise shows a
 * prompt whose two callbacks lead either to the release dialog or to school selection.
 */
package cc.obnovo.utils;

import android.content.Intent;

import cc.obnovo.R;
import cc.obnovo.activity.SchoolActivity;
import cc.obnovo.activity.base.SuperBaseActivity;
import cc.obnovo.component.MessageDialog;
import cc.obnovo.component.ReleaseDialog;
import cc.obnovo.datacenter.model.TopicLabel;

public class ReleaseUtil {

    /**
     * Shows the release dialog; if the current user has no school set, a message dialog is shown first.
     *
     * @param baseActivity
     * @param label
     */
    public static void releaseWithSchoolCheck(final SuperBaseActivity baseActivity, final TopicLabel label) {
        // A school_id above 0 counts as having a school set, and the release dialog opens
        // directly.
        if (baseActivity.getLangLandApp().getCurrentUser().getSchool_id() > 0) {
            showReleaseDialog(baseActivity, label);
        } else {
            String tipTxt = baseActivity.getString(R.string.no_school_info_teacher);
            // Identity value 6 picks the parent wording, and any other identity keeps the teacher
            // wording.
            if (6 == baseActivity.getLangLandApp().getCurrentUser().getIdentity())
                tipTxt = baseActivity.getString(R.string.no_school_info_parent);

            baseActivity.showMessageDialogWithButtons(
                    baseActivity.getString(R.string.no_school_info),
                    tipTxt,
                    baseActivity.getString(R.string.no_school_info_set),
                    baseActivity.getString(R.string.no_school_info_canel),
                    new MessageDialog.MessageDialogListener() {
                        @Override
                        public void confirm() {
                            // The confirm callback still opens the release dialog even without a
                            // school set.
                            showReleaseDialog(baseActivity, label);
                        }

                        @Override
                        public void cancel() {
                            Intent intent = new Intent(baseActivity, SchoolActivity.class);
                            intent.putExtra("show_type", 0);
                            // The cancel callback opens SchoolActivity with show_type 0. Its
                            // result returns to baseActivity's onActivityResult under request code
                            // 111.
                            baseActivity.startActivityForResult(intent, 111);
                        }

                    });
        }
    }

    /**
     * Each call builds a new ReleaseDialog, gives it the activity and label, and shows it under
     * the tag "releaseDialog".
     */
    public static void showReleaseDialog(SuperBaseActivity baseActivity, final TopicLabel label) {
        ReleaseDialog releaseDialog = new ReleaseDialog();
        releaseDialog.setBaseActivity(baseActivity);
        releaseDialog.setTopicLabel(label);
        releaseDialog.show(baseActivity.getSupportFragmentManager(), "releaseDialog");
    }
}
