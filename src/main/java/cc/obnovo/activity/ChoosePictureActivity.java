/*
 * Lets the user pick pictures from shared storage. onCreate measures the screen, builds the views,
 * starts a background scan of the MediaStore, and wires the bottom bar. The scan groups images by
 * parent folder into folderList, counts each folder's image files, and records the folder of the
 * newest image as currentDir. It then posts to mHandler, which on the main thread fills the grid
 * through loadPictures and builds the folder popup. Picking a folder in the popup calls
 * onDirSelected, which swaps the grid's adapter, and the send menu item returns the adapter's
 * selected paths as the activity result.
 */
package cc.obnovo.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.MyAdapter;
import cc.obnovo.datacenter.model.ImageFloder;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.ListImageDirPopupWindow;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

//Activity for picking pictures from local storage
public class ChoosePictureActivity extends BaseActivity
        implements View.OnClickListener, ListImageDirPopupWindow.OnImageDirSelected {

    /**
     * Starts at 10 pixels; the one-shot layout listener in initView replaces it with the bottom
     * bar's measured height, which createDirPopupSized subtracts from the popup height.
     */
    private int bottomHeight = 10;
    /**
     * Overwritten with AndroidUtilities.dp(110) each time createDirPopupSized runs, so this
     * starting value is not used for sizing.
     */
    private int dirPopupOffset = 10;

    private RelativeLayout bottomLayout;

    // Opens the folder popup when the bottom bar is tapped
    private void initBottomListener() {
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new popup through createDirPopup, 70% of the screen tall,
                // which replaces the one createDirPopupSized made after the scan.
                createDirPopup();
                dirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                dirPopupWindow.showAsDropDown(bottomLayout, 0, 0);
                // Dims the activity to 30% while the popup is open; the dismiss listener set in
                // createDirPopup restores alpha to 1.0.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.3f;
                getWindow().setAttributes(lp);
            }
        });
    }

    //Creates the popup window listing the image folders
    private ListImageDirPopupWindow dirPopupWindow;
    private void createDirPopup() {
        // The height is 70% of screenHeight, so a 1920-pixel screen gives 1344; the popup shows
        // the same folderList the scan thread filled.
        ListImageDirPopupWindow dirPopup = new ListImageDirPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (screenHeight * 0.7),
        		folderList,
                LayoutInflater.from(getApplicationContext()).inflate(R.layout.de_ph_list_dir, null));
		dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		// Folder picks come back to this activity through onDirSelected, which also dismisses the
		// popup.
		dirPopup.setSelectedListener(this);
        dirPopupWindow = dirPopup;
    }

    // Creates the folder popup with a height fitted to the screen
    private void createDirPopupSized() {

        dirPopupOffset = AndroidUtilities.dp(110.0f);

        // The popup fills the screen minus a fixed top gap, the bottom bar and the status bar.
        // Example: screenHeight 1920, dirPopupOffset 330, bottomHeight 144, status bar 72 gives
        // 1374. If the bar has not been laid out yet, bottomHeight is still 10.
        int size = screenHeight - dirPopupOffset - bottomHeight - getStatusBarHeight();
        ListImageDirPopupWindow dirPopup = new ListImageDirPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                size,
                folderList,
                LayoutInflater.from(getApplicationContext()).inflate(R.layout.de_ph_list_dir, null));
        dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        dirPopup.setSelectedListener(this);
        dirPopupWindow = dirPopup;
    }

    /**
     * start of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_ph_choosepic);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Read before the scan starts, because both popup builders size themselves from
        // screenHeight.
        screenHeight = outMetrics.heightPixels;

        // initView must run first: the scan's handler writes to gridView and totalCountText, and
        // initBottomListener needs bottomLayout.
        initView();
        startScan();
        initBottomListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolbarTitle("");
    }

    /**
     * scaning from storage
     */
    private void startScan() {
        // When storage is not mounted, no scan runs and no message is posted. The grid then stays
        // empty, and no sized popup is built; tapping the bar still builds one with the empty
        // folderList.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }

        // mHandler dismisses this loading indicator once the scan thread posts its message.
        showLoading("");

        imageScanThread = new ImageScanThread();
        imageScanThread.start();
    }

    // get the height of status bar
    public int getStatusBarHeight() {
        int result = 0;
        try {
            // Uses reflection to read the status_bar_height field of the platform's internal dimen
            // class and resolve that resource id to pixels. Any exception is printed, and the
            // method returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.id_gridView);
        dirText = (TextView) findViewById(R.id.id_choose_dir);
        totalCountText = (TextView) findViewById(R.id.id_total_count);

        bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        bottomLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so bottomHeight is
                        // captured once from the first layout.
                        bottomLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        bottomHeight = bottomLayout.getHeight();
                    }
                });
    }

    // Paths of the folders already scanned
    private HashSet<String> scannedDirs = new HashSet<String>();
    /**
     * Filled by the scan thread, one entry per readable folder, in the order the folders first
     * appear in the newest-first query.
     */
    private List<ImageFloder> folderList = new ArrayList<ImageFloder>();
    ImageScanThread imageScanThread;
    /**
     * Sum of the per-folder counts that the scan computes.
     */
    int totalImageCount = 0;
    /**
     * Default cap passed to every MyAdapter; initData replaces it with the "max" extra, and the
     * send menu appears only when it is above 1.
     */
    private int max = 9;
    // The thread for reading device pictures
    class ImageScanThread extends Thread {

        @Override
        public void run() {

            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = getContentResolver();
            // The three MIME types are joined with "or", and rows are ordered by DATE_ADDED
            // descending. The first row is therefore the newest image, and each folder is first
            // met through its newest image.
            Cursor mCursor = contentResolver.query(mImageUri, null,
                    MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[]{"image/jpeg", "image/png", "image/bmp"}, MediaStore.Images.Media.DATE_ADDED + " DESC");

            if (mCursor != null) {
                String firstImage = null;

                while (mCursor.moveToNext()) {

                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));

                    if (firstImage == null) {
                        firstImage = path;
                    }

                    // An image path with no parent directory cannot be grouped and is skipped.
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String dir = parentFile.getAbsolutePath();
                    if (scannedDirs.contains(dir)) {
                        continue;
                        // 已经放过的文件夹则跳过
                    }
                    // Marking the folder before the list() check means an unreadable folder is
                    // also skipped for all its later images.
                    scannedDirs.add(dir);

                    ImageFloder imageFloder = new ImageFloder();
                    imageFloder.setDir(dir);
                    imageFloder.setFirstImagePath(path);

                    // File.list() returns null when the path is not a readable directory, so no
                    // entry is added for it.
                    if (parentFile.list() == null) {
                        continue;
                    }
                    // This suffix match is case-sensitive and accepts .bmp, while imageFilter
                    // lowercases names and drops .bmp. The count stored here can therefore differ
                    // from the number of files shown in the grid.
                    int picSize = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File file, String s) {
                            if (s.endsWith(".jpg")
                                    || s.endsWith(".png")
                                    || s.endsWith(".jpeg")
                                    || s.endsWith(".bmp")) {
                                return true;
                            }
                            return false;
                        }
                    }).length;
                    totalImageCount += picSize;

                    imageFloder.setCount(picSize);
                    folderList.add(imageFloder);

                    // Only the first folder added, which is the folder of the newest image,
                    // becomes the folder shown first; its count is kept in firstImageCount.
                    if (currentDir == null) {
                        firstImageCount = picSize;
                        currentDir = parentFile;
                    }
                }
                mCursor.close();
            }


            // The set is only needed while scanning, so it is dropped here.
            scannedDirs = null;

            // handleMessage does not check the message code; any message dismisses loading, fills
            // the grid and builds the sized popup.
            mHandler.sendEmptyMessage(0x110);

        }

    }

	private TextView dirText;
    private TextView totalCountText;
    private int firstImageCount;
    private File currentDir;
    private List<File> picFiles;
    private GridView gridView;
    private MyAdapter adapter;

    /**
     * A Handler made with no looper binds to the thread creating the activity, the main thread, so
     * handleMessage may touch views after the background scan.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();

            // loading images
            loadPictures();
            // Initialize popupwindow
            createDirPopupSized();
        }
    };

    /**
     * callback to Choused folder
     */
    @Override
    public void onDirSelected(ImageFloder floder) {
        // The folder is listed again from disk rather than reusing the scan result, so it shows
        // files as they are now.
        currentDir = new File(floder.getDir());
        picFiles = Arrays.asList(currentDir.listFiles(imageFilter));
        
        // Sorted newest-modified first, to match the order used in loadPictures.
        Collections.sort(picFiles, new FileModifiedComparator());

        adapter = new MyAdapter(ChoosePictureActivity.this,
                picFiles,
                R.layout.de_ph_grid_item,
                currentDir.getAbsolutePath(), max);
        gridView.setAdapter(adapter);
        // Scrolls back to the top, because the previous folder's scroll position would not apply
        // to the new list.
        gridView.setSelection(0);
        // Shows the count stored by the scan's own filter, while loadPictures shows
        // picFiles.size() from imageFilter.
        totalCountText.setText(floder.getCount() + "");
        dirPopupWindow.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageScanThread = null;
        System.gc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating nothing when max is 1 or less leaves no send action, so the user can only
        // leave through the other menu paths.
        if (max > 1) {
            getMenuInflater().inflate(R.menu.menu_choose_image_send, menu);
        }
        return true;
    }



    /**
     * sending the picture
     */
    public void sendSelectedPictures() {

        Intent intent = new Intent();
        // The result is the adapter's selected list under the key "data", returned with RESULT_OK;
        // with no folder shown there is no adapter and the list is empty.
        intent.putStringArrayListExtra("data", adapter == null ? new ArrayList<String>() : adapter.getPicList());
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any other item, including the toolbar's home button, finishes without calling setResult,
        // so the caller gets RESULT_CANCELED.
        if (id == R.id.action_send) {
            sendSelectedPictures();
        } else {
            finish();
        }
        return true;
    }

    /**
     * shows the pictures of the current folder
     */
    private void loadPictures() {
        // currentDir stays null when the scan found no folder with a readable file list, or when
        // storage was not mounted.
        if (currentDir == null) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.no_data), Toast.LENGTH_SHORT).show();
            return;
        }
        // Arrays.asList wraps the array in a fixed-size list; Collections.sort can still reorder
        // it in place.
        picFiles = Arrays.asList(currentDir.listFiles(imageFilter));

        Collections.sort(picFiles, new FileModifiedComparator());

        adapter = new MyAdapter(ChoosePictureActivity.this,
                picFiles,
                R.layout.de_ph_grid_item,
                currentDir.getAbsolutePath(), max);
        gridView.setAdapter(adapter);

        totalCountText.setText(picFiles.size() + "");
    }

    private int screenHeight;

    private FileFilter imageFilter = new FileFilter() {
        @Override
        public boolean accept(File pathName) {
            // Lowercasing first lets names like IMG.JPG match; .bmp files are not shown even
            // though the MediaStore query includes image/bmp.
            String filename = pathName.getName().toLowerCase();
            if (filename.endsWith(".png") || filename.endsWith(".jpg")
                    || filename.endsWith(".jpeg")) {
                return true;
            }
            return false;
        }
    };

	@Override
	public void onClick(View v) {
        if (v.getId() == R.id.bar_left) {
            finish();
        }
	}

	@Override
	public void initData() {
        // Reads the caller's "max" extra, and falls back to 9 when the extra is absent.
        max = getIntent().getIntExtra("max", 9);
	}

    @Override
    public void initView2() {
    }

    /**
     * File comparator
     */
    private class FileModifiedComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByModified((File) lhs, (File) rhs);
        }

        public int compareByModified(File file1, File file2) {
            // Orders by lastModified descending. Example: timestamps 200 and 100 return -1, so the
            // newer file sorts first; equal timestamps return 0.
            return file1.lastModified() > file2.lastModified() ? -1 : file1
                    .lastModified() == file2.lastModified() ? 0 : 1;
        }
    }

}
