/*
 * Shows a grid of photos supplied by the caller and, outside mode 0, returns the one the user
 * taps. The list from the "imagelist" extra is copied, reversed and given, together with a
 * Handler, to ImageGridAdapter. The "mode" extra, 0 by default, chooses both the options menu and
 * what a tap does.
 */
package cc.obnovo.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.ImageGridAdapter;
import cc.obnovo.datacenter.model.PhotoItem;
import cc.obnovo.utils.AlbumHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageGridActivity extends BaseActivity {
	AlbumHelper helper;
	List<PhotoItem> dataList;  
    @SuppressWarnings("unchecked")  
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_image_grid);
        // Read before initView, which passes it on to the adapter.
        mode = getIntent().getIntExtra("mode", 0);
		helper = AlbumHelper.getInstance();
		helper.init(getApplicationContext());
    	// "imagelist" must be present. A null list makes the copy below throw.
    	dataList = new ArrayList<PhotoItem>((List<PhotoItem>) getIntent().getSerializableExtra("imagelist"));
        //转入序
        Collections.reverse(dataList);
        initView();
    }  
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Mode 0 inflates the submit menu; other modes fall back to the base class menu.
    	if(mode == 0) {
    		getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
    	} else {
    		super.onCreateOptionsMenu(menu);
    	}
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;
		if (item.getItemId() == R.id.action_submit) {
			switch (mode) {
			case 0:
				break;
			case 1:
				
				break;
			default:
				break;
			}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
    
    GridView imageGrid;  
    ImageGridAdapter imageAdapter;
    
    int mode = 0;  
      
    @Override  
    public void initData() {  
          
    }  
  
    @Override  
    public void initView2() {  
          
    }  
      
    @Override
	public void onClick(View v) {
		
	}
    
    /**
     * The adapter is given this handler; a message with what 0 shows the total_pic_size toast, and
     * other codes are ignored.
     */
    Handler mHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 0:  
                Toast.makeText(ImageGridActivity.this, getString(R.string.total_pic_size) , Toast.LENGTH_SHORT)  
                        .show();  
                break;  
            default:  
                break;  
            }  
        }  
    };  
      
    private void initView() {  
        imageGrid = (GridView) findViewById(R.id.gridview);  
        imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));  
        imageAdapter = new ImageGridAdapter(ImageGridActivity.this, dataList,mHandler);  
        imageGrid.setAdapter(imageAdapter); 
        imageAdapter.setMode(mode);
        imageAdapter.setTextCallback(new ImageGridAdapter.TextCallback() {  
            public void onListen(int count) { 
            }  
        });  
         
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
            public void onItemClick(
        		AdapterView<?> parent, View view, int position, long id) {
            	// In mode 0 a tap only redraws the grid. Otherwise the tapped item's image URI is
            	// put on the activity's own Intent as "pic_path" and returned with result code 7.
            	// Because the list was reversed, tapping position 0 returns the last photo of the
            	// list the caller passed.
            	if(mode == 0) {
                	imageAdapter.notifyDataSetChanged();
            	} else {
            		String picPath = dataList.get(position).getImageUri(); // 取出用户所选的图片
        			getIntent().putExtra("pic_path", picPath);
        			setResult(7,getIntent());
        			finish();
            	}
            }  
        });  
  
    }  
}
