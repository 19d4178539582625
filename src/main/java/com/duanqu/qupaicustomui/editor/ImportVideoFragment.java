/*
 * Builds the import list once the hosting activity exists. It queries MediaStore for video paths,
 * durations and modification dates, keeps files that still exist and sorts them newest first. They
 * are shown as single-choice rows with the newest checked. The host, cast to VideoListener on
 * attach, is told before and after the load, and it gets the checked video only when it calls
 * dispatchOnSelect. videos and the list rows share one order, so a checked position indexes videos
 * directly.
 */
package com.duanqu.qupaicustomui.editor;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.trim.VideoInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the device's videos, newest first, for import. The hosting activity is the VideoListener:
 * it hears when sorting starts and completes, and which video was chosen when it asks
 * dispatchOnSelect.
 */
public class ImportVideoFragment extends Fragment {

    public interface VideoListener {
        void onSortStart(ImportVideoFragment fragment);

        void onSortComplete(ImportVideoFragment fragment);

        void onVideoSelect(ImportVideoFragment fragment, VideoInfoBean videoInfoBean);
    }

    private static final String KEY_TYPE = "project_type";

    private final List<VideoInfoBean> videos = new ArrayList<VideoInfoBean>();
    private VideoListener listener;
    private ListView listView;
    private long lastModifiedTimestamp;

    /**
     * The type is kept in the arguments Bundle, which Android restores when it recreates the
     * fragment.
     */
    public static ImportVideoFragment create(int type) {
        ImportVideoFragment fragment = new ImportVideoFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement VideoListener makes this cast throw ClassCastException.
        listener = (VideoListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qupai_import_video, container, false);
        listView = (ListView) view.findViewById(R.id.qupai_video_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setEmptyView(view.findViewById(R.id.qupai_video_empty));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits for onActivityCreated because it needs getActivity and the list view from
        // onCreateView.
        loadVideos();
    }

    private void loadVideos() {
        listener.onSortStart(this);
        // Cleared first so a repeated load does not duplicate rows.
        videos.clear();
        Cursor cursor = null;
        try {
            // The column order matches the indices read below: 0 is the path, 1 the duration, 2
            // the date modified.
            cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_MODIFIED},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file is gone, or is not a regular file, are skipped, so videos can be
                // shorter than the cursor.
                if (path != null && new File(path).isFile()) {
                    videos.add(new VideoInfoBean(path, cursor.getLong(1), cursor.getLong(2)));
                }
            }
        } catch (RuntimeException e) {
            // No readable media store: the list stays empty.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.sort(videos, new Comparator<VideoInfoBean>() {
            @Override
            public int compare(VideoInfoBean a, VideoInfoBean b) {
                // Sorts by date, newest first: for dates 100 and 200 the comparator returns 1,
                // which places the 200 entry first.
                return a.getLastModified() < b.getLastModified() ? 1 : (a.getLastModified() == b.getLastModified() ? 0 : -1);
            }
        });
        // Because the list is sorted, the first entry holds the newest date.
        lastModifiedTimestamp = videos.isEmpty() ? 0 : videos.get(0).getLastModified();
        List<String> names = new ArrayList<String>();
        for (VideoInfoBean video : videos) {
            // The row text is the file name, two spaces, the duration divided by 1000, and s.
            names.add(new File(video.getFilePath()).getName() + "  " + video.getDuration() / 1000 + "s");
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        if (!videos.isEmpty()) {
            // The newest video starts checked, so dispatchOnSelect has a choice even if the user
            // taps nothing.
            listView.setItemChecked(0, true);
        }
        listener.onSortComplete(this);
    }

    /**
     * Date modified of the newest video, 0 when there is none.
     */
    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public boolean isCurrentListEmpty() {
        return videos.isEmpty();
    }

    /**
     * Hands the checked video to the listener; nothing happens when none is checked.
     */
    public void dispatchOnSelect() {
        // Before the view exists the position is INVALID_POSITION, which the range check then
        // ignores.
        int position = listView == null ? ListView.INVALID_POSITION : listView.getCheckedItemPosition();
        if (position >= 0 && position < videos.size()) {
            listener.onVideoSelect(this, videos.get(position));
        }
    }

    /**
     * The list shows no previews, so a touch on the screen needs no handling here.
     */
    public void dispatchTouchEvent() {
    }
}
