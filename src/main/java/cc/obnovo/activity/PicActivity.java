/*
 * Shows the device's image buckets in a grid and, when one is tapped, opens ImageGridActivity with
 * that bucket's image list. initData reads the "mode" extra and loads the buckets through
 * AlbumHelper. initView then sorts and binds that same list, so it depends on initData having
 * filled dataList. Mode 0 replaces this screen with the grid screen. Mode 1 starts the grid for a
 * result, which onActivityResult passes back to this activity's caller.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.ImageBucketAdapter;
import cc.obnovo.datacenter.model.ImageBucket;
import cc.obnovo.utils.AlbumHelper;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 这个是用于进行图片展示列表的
 * 
 */
public class PicActivity extends BaseActivity {
	List<ImageBucket> dataList;
	GridView gridView;
	ImageBucketAdapter bucketAdapter;
	AlbumHelper helper;
	int mode = 0;
	/**
	 * Static, so the bitmap outlives this activity instance; it is decoded again and replaced
	 * every time initData runs.
	 */
	public static Bitmap addPhotoBitmap;

	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
    }

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void initData() {
		mode = getIntent().getIntExtra("mode", 0);
		helper = AlbumHelper.getInstance();
		helper.init(getApplicationContext());
		dataList = helper.getImageBuckets(false);
		addPhotoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_photo);
	}
	
	@Override
	public void initView2() {
		initView();
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that carries data is forwarded with the request code reused as this
		// activity's result code, and the screen then closes; a result with null data keeps the
		// bucket list open.
		if (data != null) {
			setResult(requestCode, data);
			finish();
		}
	}
	
	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		// Adapter positions refer to the sorted list, so the click handler can read
		// dataList.get(position) directly.
		Collections.sort(dataList);
		bucketAdapter = new ImageBucketAdapter(this, dataList);
		gridView.setAdapter(bucketAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PicActivity.this, ImageGridActivity.class);
				intent.putExtra("imagelist", (Serializable) dataList.get(position).imageList);
				intent.putExtra("mode", mode);
				// Mode 0 finishes this screen so that going back skips the bucket list; any mode
				// other than 0 or 1 makes a tap do nothing.
				if (mode == 0) {
					startActivity(intent);
					finish();
				} else if (mode == 1) {
					startActivityForResult(intent, 7);
				}
			}
		});
	}
}
