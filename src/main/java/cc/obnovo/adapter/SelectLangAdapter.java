/*
 * Drives a language picker that mixes group header rows with language rows, and uses header text
 * as the letter for fast-scroll jumps. getView switches one recycled layout between the two row
 * kinds and ticks languages whose level is above 0. It shows a level icon only after setType(1).
 * The Filter from getFilter snapshots the backing list into mOriginalValues on its first run. It
 * then clears and refills that same list with each result.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.utils.StringMatcher;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SelectLangAdapter extends ArrayAdapter<LanguageInfo> implements SectionIndexer {
    List<LanguageInfo> arrayList;
    List<LanguageInfo> mOriginalValues;
    Context mContext;
    /**
     * Fast-scroll labels: "#" at index 0 and A–Z at indexes 1 to 26.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    // Create layout inflater
    private LayoutInflater mInflater;
    /**
     * Stays 0 until setType is called; only the value 1 makes selected rows show their level icon.
     */
    private int type;

    public SelectLangAdapter(Context context, List<LanguageInfo> languageInfoList){
        super(context,0,languageInfoList);
        this.arrayList = languageInfoList;
        this.mContext=context;
        mInflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_select_lang_item, parent, false);
        }

        final LanguageInfo languageInfo = getItem(position);
        convertView.setTag(languageInfo);
        View langInfoLay = convertView.findViewById(R.id.lang_info_lay);
        TextView groupInfoLay = (TextView) convertView.findViewById(R.id.group_info_lay);
        // Info type 1 marks a group header. Both branches set the visibility of both sub-layouts
        // because a recycled view may last have shown the other kind of row.
        if (languageInfo.getInfoType()==1) {
            langInfoLay.setVisibility(View.GONE);
            groupInfoLay.setVisibility(View.VISIBLE);
            groupInfoLay.setText(languageInfo.getGroupName());
        }else {
            langInfoLay.setVisibility(View.VISIBLE);
            groupInfoLay.setVisibility(View.GONE);

            TextView langEngName = (TextView)convertView.findViewById(R.id.lang_english_name);
            TextView langName = (TextView)convertView.findViewById(R.id.lang_name);
            final ImageView langLevel = (ImageView)convertView.findViewById(R.id.lang_level);
            CheckBox langCgb = (CheckBox) convertView.findViewById(R.id.lang_checkbox);
            View itemDivider = convertView.findViewById(R.id.item_divider);
            langEngName.setText(languageInfo.getEn_name());
            langName.setText(languageInfo.getFull_name());
            // A level above 0 counts as selected. Level 0 or below clears the checkbox and hides
            // the icon while keeping its space, because INVISIBLE is used rather than GONE.
            if (languageInfo.getLevel()>0) {
                langCgb.setChecked(true);

                if(type==1) {
                    setLangLevel(langLevel, languageInfo.getLevel());
                    langLevel.setVisibility(View.VISIBLE);
                }else {
                    langLevel.setVisibility(View.INVISIBLE);
                }
            }else {
                langCgb.setChecked(false);
                langLevel.setVisibility(View.INVISIBLE);
            }

            // The divider is hidden on the last row and on any row directly followed by a group
            // header. For example, rows [header, lang, lang, header] show a divider only under
            // position 1.
            int divider = View.VISIBLE;
            if(position==getCount()-1){
                divider=View.GONE;
            }else {
                LanguageInfo nextLangInfo = getItem(position + 1);
                if (nextLangInfo.getInfoType()==1)
                    divider=View.GONE;
            }
            itemDivider.setVisibility(divider);

        }
        return convertView;

    }

    /**
     * Maps levels 1 to 5 onto the matching language_level icon; any other value leaves whatever
     * image the view already had.
     */
    private void setLangLevel(ImageView langLevel,int level){
        switch (level){
            case 1:
                langLevel.setImageResource(R.mipmap.language_level1);
                break;
            case 2:
                langLevel.setImageResource(R.mipmap.language_level2);
                break;
            case 3:
                langLevel.setImageResource(R.mipmap.language_level3);
                break;
            case 4:
                langLevel.setImageResource(R.mipmap.language_level4);
                break;
            case 5:
                langLevel.setImageResource(R.mipmap.language_level5);
                break;

        }
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * Walks from the requested section back toward index 0 and returns the first row whose group
     * name's first character, upper-cased, StringMatcher.fuzzyMatch accepts for that section's
     * label. Every row is read, language rows included. Asking for "D" with no D group therefore
     * tries "C", then "B", and so on.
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
                // Any exception while reading a row, such as from an empty or null group name, is
                // logged and ends the whole search, so the method then returns 0.
                Timber.e(e,"getPositionForSection");
                break;
            }

        }

        return 0;
    }


    /**
     * Always reports section 0 for any position.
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

                // Clearing and refilling arrayList changes the list ArrayAdapter was given in the
                // constructor, which is what getView reads.
                arrayList.clear();
                arrayList.addAll((List<LanguageInfo>) results.values); // has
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
                List<LanguageInfo> FilteredArrList = new ArrayList<LanguageInfo>();

                // Taken on the first run only, so every later query searches the full list and an
                // empty query restores it whole.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<LanguageInfo>(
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
                    // The query is lower-cased before each LanguageInfo's contains check; how a
                    // row matches is decided by that method.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        LanguageInfo languageInfo = mOriginalValues
                            .get(i);
                        if (languageInfo.contains(constraint.toString())) {
                            FilteredArrList.add(languageInfo);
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

    /**
     * getView reads type only while binding rows, so rows already on screen keep their old icon
     * state until they are rebound or notifyDataSetChanged runs.
     */
    public void setType(int type) {
        this.type = type;
    }
}
