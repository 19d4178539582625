/*
 * Feeds a country picker that shows each country's name with a flag image loaded by Glide from the
 * app's assets. It also supports fast-scroll jumps to "#" and A–Z. The list passed in is the same
 * list ArrayAdapter displays, so the Filter from getFilter rewrites it in place. The first
 * filtering run snapshots that list into mOriginalValues, and each result clears and refills it.
 * Section jumps read the first character of each item's sort key.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.datacenter.model.CountryInfo;
import cc.obnovo.utils.StringMatcher;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SelectCountryAdapter extends ArrayAdapter<CountryInfo> implements SectionIndexer {
    List<CountryInfo> arrayList;
    List<CountryInfo> mOriginalValues;
    Context mContext;
    /**
     * Fast-scroll labels: index 0 is "#", which getPositionForSection matches against leading
     * digits, and indexes 1 to 26 are the letters.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    // Create layout inflater
    private LayoutInflater mInflater;
    AssetManager assetManager =null;

    public SelectCountryAdapter(Context context, List<CountryInfo> countryInfoList){
        super(context,0,countryInfoList);
        this.arrayList = countryInfoList;
        this.mContext=context;
        mInflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Starting at the requested section and walking back toward "#", returns the first row whose
     * sort key's first character, upper-cased, is accepted by StringMatcher.fuzzyMatch. For
     * example, section 3 ("C") with no C countries falls back to "B", then "A", then digits. If
     * nothing matches at all, the result is 0.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                String firstGroupLetter = String.valueOf(getItem(j).getSorKey().charAt(0)).toUpperCase();
                // "#" has no letter of its own, so it is matched against the digits 0 to 9 in
                // turn.
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.fuzzyMatch(firstGroupLetter,
                            String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.fuzzyMatch(firstGroupLetter,
                        String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_select_country_item, parent, false);

        }

        CountryInfo countryInfo = getItem(position);
        // The row's CountryInfo replaces any earlier tag on a recycled view, so code holding the
        // view can read the country from its tag.
        convertView.setTag(countryInfo);

        TextView countryName = (TextView)convertView.findViewById(R.id.country_name);
        ImageView countryPic = (ImageView)convertView.findViewById(R.id.country_pic);
        countryName.setText(countryInfo.getName());

        View itemDivider = convertView.findViewById(R.id.item_divider);
        // The last row hides its divider so no line is drawn under the end of the list.
        int divider = position == getCount()-1 ? View.GONE : View.VISIBLE;

        if(assetManager == null)
            assetManager=mContext.getAssets();
        Glide.with(mContext).load(
            Uri.parse("file:///android_asset/pic/" + countryInfo.getC().toLowerCase() +
                ".png")).into(countryPic);
        itemDivider.setVisibility(divider);

        return convertView;

    }

    /**
     * Always reports section 0, whatever the position.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // arrayList is the adapter's own backing list, so clearing and refilling it
                // changes what getView shows once notifyDataSetChanged runs.
                arrayList.clear();
                arrayList.addAll((List<CountryInfo>) results.values); // has
                // the
                // filtered
                // values
                notifyDataSetChanged(); // notifies the data with new
                // filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults(); // Holds the
                // results of
                // a filtering
                // operation in
                // values
                List<CountryInfo> FilteredArrList = new ArrayList<CountryInfo>();

                // The snapshot is taken only on the first filtering run, so every later query
                // searches the full unfiltered set rather than the previous result.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<CountryInfo>(
                        arrayList); // saves
                    // the
                    // original
                    // data
                    // in
                    // mOriginalValues
                }

    /*******************************************************
     * If constraint(CharSequence that is received) is null returns the
     * mOriginalValues(Original) values else does the Filtering and
     * returns FilteredArrList(Filtered)
     ********************************************************/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // The query is lower-cased before each CountryInfo's contains check; for
                    // example, "Fr" becomes "fr".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        CountryInfo countryEntity = mOriginalValues
                            .get(i);
                        if (countryEntity.contains(constraint.toString())) {
                            FilteredArrList.add(countryEntity);
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }

}
