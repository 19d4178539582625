/*
 * Binds each File of one folder to a grid cell of the choosing screen. Picks are tracked in
 * mSelectedImage as full paths built from mDirPath, a slash and the file name. A tap adds or
 * removes the path, up to maxPic entries, and darkens or clears the image to match. When maxPic is
 * 1, the first pick at once calls sendSelectedPictures on the activity.
 */
package cc.obnovo.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.ChoosePictureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends CommonAdapter<File> {
    private ChoosePictureActivity activity;
    public List<String> mSelectedImage = new ArrayList<String>();
    /**
     * 文件夹路径
     */
    private String mDirPath;
    private int maxPic;

    public MyAdapter(ChoosePictureActivity mContext, List<File> mDatas,
                     int itemLayoutId, String dirPath, int maxPic) {
        super(mContext, mDatas, itemLayoutId);
        this.activity = mContext;
        this.mDirPath = dirPath;
        this.maxPic = maxPic;
    }

    /**
     * Recreates the list if the field was set to null; the cast holds while the public field still
     * refers to an ArrayList.
     */
    public ArrayList<String> getPicList() {
        if (mSelectedImage == null) {
            mSelectedImage = new ArrayList<String>();
            return (ArrayList<String>) mSelectedImage;
        } else {
            return (ArrayList<String>) mSelectedImage;
        }
    }

    public void setReset() {
        mSelectedImage.clear();

    }

    /**
     * Each bind first resets the cell to the placeholder, the unselected mark and no filter, then
     * reapplies the picked look at the end, since cells are recycled.
     */
    @Override
    public void convert(final ViewHolder helper, final File item) {
        // 设置no_pic
        helper.setImageResource(R.id.id_item_image,
                R.drawable.pictures_no_white);
        // 设置no_selected
        helper.setImageResource(R.id.id_item_select,
                R.drawable.picture_unselected);
        // 设置图片
        helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item.getName(), 0);

        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

        mImageView.setColorFilter(null);
        // 设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            // 选择，则将图片变暗，反之则反之
            @Override
            public void onClick(View v) {

                // 已经选择过该图片
                if (mSelectedImage.contains(mDirPath + "/" + item.getName())) {
                    mSelectedImage.remove(mDirPath + "/" + item.getName());
                    mSelect.setImageResource(R.drawable.picture_unselected);
                    mImageView.setColorFilter(null);
                } else {
                    // 未选择该图片
                    if (mSelectedImage.size() < maxPic) {
                        mSelectedImage.add(mDirPath + "/" + item.getName());
                        mSelect.setImageResource(R.drawable.pictures_selected);
                        // #77000000 is a semi-transparent black, which dims the picked image.
                        mImageView.setColorFilter(Color.parseColor("#77000000"));

                        if (maxPic == 1) {
                            activity.sendSelectedPictures();
                        }

                    } else {
                        // At the limit, for example maxPic 9 with 9 paths held, a new pick is
                        // refused with a toast; removing a path is allowed at any count.
                        Toast.makeText(mContext, mContext.getString(R.string.max_length), Toast.LENGTH_SHORT).show();
                    }

                }
            }

        });

        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (mSelectedImage.contains(mDirPath + "/" + item.getName())) {
            mSelect.setImageResource(R.drawable.pictures_selected);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }

    }
}
