/*
 * Formats the end-of-call notice from the stored call length as minutes and seconds; for example,
 * 125 seconds becomes "02:05".
 */
package cc.obnovo.datacenter.model;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;

/**
 * 通话结束的提示, time is the call length in seconds.
 */
public class CallEndTips extends LLTips {

    private long time;

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getTips() {
        // Minutes are not capped at 59 or 99, so 6000 seconds gives "100:00".
        return LangLandApp.instance.getString(R.string.call_end_tips, String.format("%02d:%02d", time / 60, time % 60));
    }
}
