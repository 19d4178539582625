/*
 * Supplies a country phone list in which rows whose type is "group" act as letter headers and the
 * other rows show a country name. getView toggles one layout between those two kinds.
 * getPositionForSection scans group names to serve fast-scroll jumps to "#" and A–Z. The Filter
 * from getFilter snapshots the backing list on its first run, then rewrites that same list, the
 * one ArrayAdapter displays, with each result.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.datacenter.model.CountryPhone;
import cc.obnovo.utils.StringMatcher;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SelectPhoneAdapter extends ArrayAdapter<cc.obnovo.datacenter.model.CountryPhone> implements SectionIndexer {
    List<CountryPhone> arrayList;
    List<CountryPhone> mOriginalValues;
    Context mContext;
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    // Create layout inflater
    private LayoutInflater mInflater;

    /**
     * countryPhoneList becomes both ArrayAdapter's list and arrayList, so filtering edits the
     * caller's list in place.
     */
    public SelectPhoneAdapter(Context context, List<CountryPhone> countryPhoneList){
        super(context,0,countryPhoneList);
        this.arrayList = countryPhoneList;
        this.mContext=context;
        mInflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_select_county_phone_item, parent, false);

        }

        final CountryPhone countryPhone = getItem(position);
        // The row's CountryPhone is stored as the view tag so code holding the view can read the
        // row's data back.
        convertView.setTag(countryPhone);

        View phoneInfoLay = convertView.findViewById(R.id.phone_info_lay);
        TextView groupInfoLay = (TextView) convertView.findViewById(R.id.group_info_lay);
        // A type of "group" marks a header. Because equals is called on getType, every item needs
        // a non-null type. Both sub-layouts get an explicit visibility because a recycled view may
        // have shown the other kind.
        if (countryPhone.getType().equals("group")) {
            phoneInfoLay.setVisibility(View.GONE);
            groupInfoLay.setVisibility(View.VISIBLE);
            groupInfoLay.setText(countryPhone.getGroupName());
        }else {
            phoneInfoLay.setVisibility(View.VISIBLE);
            groupInfoLay.setVisibility(View.GONE);
            TextView countryName = (TextView) convertView.findViewById(R.id.country_name);
            View itemDivider = convertView.findViewById(R.id.item_divider);
            countryName.setText(countryPhone.getName());
            // There is no divider under the last row or under a row whose next row is a group
            // header, so a group's last country has no line before the next header.
            int divider = View.VISIBLE;
            if(position==getCount()-1){
                divider=View.GONE;
            }else {
                CountryPhone nextCountryPhone = getItem(position + 1);
                if (nextCountryPhone.getType().equals("group"))
                    divider=View.GONE;
            }
            itemDivider.setVisibility(divider);
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * From the requested section back toward index 0, returns the first row whose group name's
     * first character, upper-cased, StringMatcher.fuzzyMatch accepts for that section's label. For
     * example, asking for "D" with no D group tries "C", then "B".
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            try {
                for (int j = 0; j < getCount(); j++) {
                    String firstGroupLetter = String.valueOf(getItem(j).getGroupName().charAt(0)).toUpperCase();
                    if (StringMatcher.fuzzyMatch(firstGroupLetter,
                        String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }catch (Exception e){
                // Any exception while reading group names, such as from an empty name, is logged
                // and stops the search, leaving 0 as the result.
                Timber.e(e,"getPositionForSection");
                break;
            }
        }

        return 0;
    }


    /**
     * Always reports section 0, whatever the position.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Refills the adapter's own backing list, so getView sees the result after
                // notifyDataSetChanged.
                arrayList.clear();
                arrayList.addAll((List<CountryPhone>) results.values); // has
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
                List<CountryPhone> FilteredArrList = new ArrayList<CountryPhone>();

                // The unfiltered snapshot is taken on the first run only. Later queries search
                // this copy, and an empty query returns it whole.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<CountryPhone>(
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
                    // The query is lower-cased before each CountryPhone's contains check; for
                    // example, "Ger" becomes "ger".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        CountryPhone countryEntity = mOriginalValues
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
