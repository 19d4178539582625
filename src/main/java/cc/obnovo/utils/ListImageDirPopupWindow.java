/*
 * Shows a list of image folders in a popup and reports the folder the user taps to a registered
 * listener. initViews builds the list from the base class's mDatas, and initEvents attaches the
 * click handler to that list. So initViews must have run first, or listView is still null.
 */
package cc.obnovo.utils;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.obnovo.R;
import cc.obnovo.adapter.CommonAdapter;
import cc.obnovo.adapter.ViewHolder;
import cc.obnovo.datacenter.model.ImageFloder;

import java.util.List;

/**
 * 类描述：文件夹选择的popupwindow
 */
public class  ListImageDirPopupWindow extends BasePopupWindowForListView<ImageFloder> {

    private ListView listView;

    private OnImageDirSelected selectedListener;

    public interface OnImageDirSelected {
        void onDirSelected(ImageFloder imageFloder);
    }


    public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View contentView) {
        super(contentView, width, height, true, datas);

    }

    /**
     * 初始化View
     */
    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.id_list_dir);
        // The adapter and the click handler read the same mDatas list, so a clicked position
        // indexes the same folder that row shows.
        listView.setAdapter(new CommonAdapter<ImageFloder>(context, mDatas, R.layout.de_ph_list_dir_item) {
            @Override
            public void convert(ViewHolder helper, ImageFloder item) {
                bindDir(helper, item);
            }

            public void bindDir(ViewHolder holder, ImageFloder item) {
                holder.setText(R.id.id_dir_item_name, item.getName());
                holder.setImageByUrl(R.id.id_dir_item_image,
                        item.getFirstImagePath(), 1);
                // Concatenating with an empty string turns the int count into the text the view
                // shows.
                holder.setText(R.id.id_dir_item_count, item.getCount() + "");

            }
        });

    }

    /**
     * 设置监听
     * @param selectedListener 文件夹选择监听
     */
    public void setSelectedListener(OnImageDirSelected selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * 绑定点击事件
     */
    @Override
    public void initEvents() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                // With no listener set, taps are ignored; a listener set later takes effect on the
                // next tap, because the field is read on each click.
                if (selectedListener != null){
                    selectedListener.onDirSelected(mDatas.get(position));
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    public void init() {

    }

    @Override
    protected void initExtras(Object... args) {

    }

}
