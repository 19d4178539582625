/*
 * A share dialog that fills a four-column grid from LLShareAdapter. Both the cancel button and
 * grid item taps go to this object, so the handling inherited from ShareDialog receives them; this
 * class overrides only onCreateView to supply the layout and the adapter.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.obnovo.R;
import cc.obnovo.adapter.LLShareAdapter;

/**
 * Share dialog listing every platform of LLShareAdapter; a logo tap shares through ShareDialog.share.
 */
public class LLShareDialog extends ShareDialog {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_popupwindow, container);
        MyGridView gridView = (MyGridView) view.findViewById(R.id.shareGridView);
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
        LLShareAdapter adapter = new LLShareAdapter(getActivity(), this);
        gridView.setNumColumns(4);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        return view;
    }
}
