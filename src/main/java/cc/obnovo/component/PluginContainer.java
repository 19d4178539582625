/*
 * Shows plugin entries as a swipeable set of grid pages. setPluginItems cuts the provider list
 * into pages of up to eight entries, builds one four-column GridView per page backed by a
 * PluginGridAdapter, and hands the array of grids to the ViewPager through PluginViewPagerAdapter.
 * The pager and its icon indicator are looked up in onFinishInflate, so setPluginItems must only
 * be called after inflation. Each grid cell inflates plugin_item and takes its icon, title and
 * click listener from its provider every time it is bound.
 */
package cc.obnovo.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.utils.AndroidUtilities;

import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class PluginContainer extends LinearLayout {

    /**
     * Eight per page equals four per row times two rows per page.
     */
    public static final int MAX_PLUGIN_PER_PAGE = 8;
    public static final int MAX_PLUGIN_PER_ROW = 4;
    public static final int MAX_PLUGIN_ROW_PER_PAGE = 2;

    private ViewPager mViewPager;
    private IconPageIndicator mIconPageIndicator;

    private ArrayList<PluginItemProvider> mPluginItems;
    private PluginViewPagerAdapter mPluginViewPagerAdapter;

    /**
     * Supplies the icon, title and click listener for one grid cell; the grid adapter asks for all
     * three again each time the cell is bound.
     */
    public interface  PluginItemProvider{

        Drawable obtainPluginDrawable(Context context);

        CharSequence obtainPluginTitle(Context context);

        OnClickListener obtainPluginClickListener();
    }

    /**
     * The constructors do not look up children; those lookups wait for onFinishInflate.
     */
    public PluginContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PluginContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public PluginContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views exist only once inflation has finished, which is why the lookups happen
        // here; findViewById returns null when the inflated layout lacks an id.
        mViewPager = (ViewPager) findViewById(R.id.plugin_viewpager);
        mIconPageIndicator = (IconPageIndicator)findViewById(R.id.icon_page_indicator);
    }

    /**
     * The caller's list is kept by reference and must be non-null, and the pager must already have
     * been found in onFinishInflate.
     */
    public void setPluginItems(ArrayList<PluginItemProvider> pluginItems) {
        mPluginItems = pluginItems;

        int maxPluginItemSize = mPluginItems.size();
        // Ceiling division gives the page count: 8 items give 1 page, 9 give 2, and 0 give 0
        // pages, which leaves the pager empty.
        int pageCount = 0;
        if(maxPluginItemSize % MAX_PLUGIN_PER_PAGE == 0){
            pageCount = maxPluginItemSize/MAX_PLUGIN_PER_PAGE;
        }else{
            pageCount = maxPluginItemSize/MAX_PLUGIN_PER_PAGE+1;
        }

        GridView[]  gridViews = new GridView[pageCount];

        GridView pluginGridView = null;
        PluginGridAdapter pluginGridAdapter = null;
        Context context = getContext();
        for(int pageIndex = 0; pageIndex< pageCount; pageIndex++){
            // Full pages take exactly eight providers, and the last page takes whatever remains.
            // For example, 11 items give page 0 the range 0..8 and page 1 the range 8..11, in an
            // array of length 3.
            if(pageIndex < pageCount-1){
                pluginGridAdapter = new PluginGridAdapter(
                        mPluginItems.subList(pageIndex * MAX_PLUGIN_PER_PAGE, (pageIndex + 1) * MAX_PLUGIN_PER_PAGE).toArray(new PluginItemProvider[MAX_PLUGIN_PER_PAGE]));
            }else{
                pluginGridAdapter = new PluginGridAdapter(
                        mPluginItems.subList(pageIndex * MAX_PLUGIN_PER_PAGE, maxPluginItemSize).toArray(new PluginItemProvider[maxPluginItemSize-pageIndex*MAX_PLUGIN_PER_PAGE]));
            }

            // Each grid is created once here, and the pager adapter adds and removes this same
            // instance for its page.
            pluginGridView = new GridView(context);
            pluginGridView.setAdapter(pluginGridAdapter);
            pluginGridView.setNumColumns(MAX_PLUGIN_PER_ROW);

            gridViews[pageIndex] = pluginGridView;
        }

        mPluginViewPagerAdapter = new PluginViewPagerAdapter(gridViews);
        mViewPager.setAdapter(mPluginViewPagerAdapter);

        // With one page or none, the indicator is neither bound nor made visible, so it keeps
        // whatever visibility the layout gives it.
        if(pageCount > 1){
            mIconPageIndicator.setVisibility(VISIBLE);
            mIconPageIndicator.setViewPager(mViewPager);
        }
    }

    /**
     * Page objects are the prebuilt GridViews themselves, which is why isViewFromObject compares
     * by identity.
     */
    private class PluginViewPagerAdapter extends PagerAdapter implements IconPagerAdapter{

        private GridView[] mGridViews;

        PluginViewPagerAdapter(GridView[] gridViews) {
            mGridViews = gridViews;
        }

        @Override
        public int getIconResId(int index) {
            // Every page shows the same indicator icon.
            return R.drawable.icon_page_indicator;
        }

        @Override
        public int getCount() {
            return mGridViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gridView = mGridViews[position];

            // When there are several pages, each one is laid out for two rows. A lone page uses
            // only the rows it needs: 5 items give 2 rows and 3 items give 1 row.
            int rowCount = 2;
            if(mGridViews.length == 1){
                int count = gridView.getAdapter().getCount();
                if(count % MAX_PLUGIN_PER_ROW == 0){
                    rowCount = count/MAX_PLUGIN_PER_ROW;
                }else{
                    rowCount = count/MAX_PLUGIN_PER_ROW+1;
                }
            }

            // The container height left after rowCount rows of dp(90) each is split into
            // rowCount+1 equal gaps, used as top and bottom padding. For example, a height of 400
            // with two rows of 90 gives (400-180)/3 = 73. This relies on the container being
            // measured already; at zero height the result is negative.
            int spaceLength = (container.getMeasuredHeight() - rowCount* AndroidUtilities.dp(90)) / (rowCount+1);

            gridView.setPadding(AndroidUtilities.dp(10), spaceLength, AndroidUtilities.dp(10), spaceLength);

            // The vertical spacing takes the rest of the height after the rows and both paddings:
            // in the example, 400-180-146 = 74.
            int verticalSpacing = container.getMeasuredHeight() - rowCount * AndroidUtilities.dp(90) - spaceLength*2;
            gridView.setVerticalSpacing(verticalSpacing);
            container.addView(gridView);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the container but kept in the array, so instantiateItem
            // adds the same grid again when the page comes back.
            container.removeView(mGridViews[position]);
        }
    }

    /**
     * Serves the providers for a single page.
     */
    private class PluginGridAdapter extends BaseAdapter{

        private PluginItemProvider[] mGridPluginItems;

        PluginGridAdapter(PluginItemProvider[] gridPluginItems) {

            mGridPluginItems = gridPluginItems;
        }

        @Override
        public int getCount() {
            return mGridPluginItems.length;
        }

        @Override
        public PluginItemProvider getItem(int position) {
            return mGridPluginItems[position];
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are unique only within one page.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PluginItemHolder pluginItemHolder = null;
            // A newly inflated cell keeps its holder in its tag, so recycled cells skip the
            // findViewById calls.
            if (convertView == null) {
                // With a null parent, layout_ attributes on the root of plugin_item are not
                // applied.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.plugin_item, null);
                pluginItemHolder = new PluginItemHolder();
                pluginItemHolder.pluginDrawable = (ImageView)convertView.findViewById(R.id.plugin_icon);
                pluginItemHolder.pluginTitle = (TextView)convertView.findViewById(R.id.plugin_title);
                convertView.setTag(pluginItemHolder);
            } else {
                pluginItemHolder = (PluginItemHolder) convertView.getTag();
            }

            PluginItemProvider pluginItemProvider = getItem(position);
            // The drawable and the title are fetched again from the provider each time the grid
            // rebinds a cell.
            pluginItemHolder.pluginDrawable.setImageDrawable(pluginItemProvider.obtainPluginDrawable(getContext()));
            pluginItemHolder.pluginTitle.setText(pluginItemProvider.obtainPluginTitle(getContext()));
            // Only the icon gets the listener; a tap on the title does not trigger it.
            pluginItemHolder.pluginDrawable.setOnClickListener(pluginItemProvider.obtainPluginClickListener());
            return convertView;
        }

        private class PluginItemHolder{
             ImageView pluginDrawable;
             TextView pluginTitle;
        }
    }
}
