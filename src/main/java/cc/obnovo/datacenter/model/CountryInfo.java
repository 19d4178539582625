/*
 * An entry with a name, a c value, an int code and a rule, which can be sorted and filtered by a
 * sort key. setName derives the key from the name's first character through PinYinUtil, compareTo
 * orders entries by that key, and contains matches a filter against the name, the key, c and the
 * code.
 */
package cc.obnovo.datacenter.model;

import cc.obnovo.utils.PinYinUtil;
import cc.obnovo.utils.StringUtil;

import java.io.Serializable;

public class CountryInfo implements Serializable, Comparable<CountryInfo> {
    private String name;
    /**
     * The default "#" stays while no non-empty name is set; setName replaces it, and a later
     * setSort_key overrides the derived key.
     */
    private String sort_key = "#";
    private String c;
    private int code;
    private String rule;

    @Override
    public int compareTo(CountryInfo another) {
        // A plain, case-sensitive String.compareTo: keys "a" and "b" give a negative result, so
        // "a" sorts first.
        return sort_key.compareTo(another.getSorKey());
    }

    public void setSort_key(String sort_key) {
        this.sort_key = sort_key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        if (!StringUtil.isEmpty(name)) {
            sort_key = PinYinUtil.toPinyinLower(name.substring(0, 1));
        }
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getSorKey() {
        return sort_key;
    }

    @Override
    public String toString() {
        return name + "" + "(" + c + ")";
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public boolean contains(CharSequence filterText) {
        // Matching is case-insensitive, and name and c must be non-null. The code is matched as
        // decimal text, so a code of 86 matches the filter "8".
        String filter = filterText.toString().toLowerCase();
        return name.toLowerCase().contains(filter)
                || sort_key.toLowerCase().contains(filter)
                || c.toLowerCase().contains(filter)
                || String.valueOf(code).contains(filter);
    }
}
