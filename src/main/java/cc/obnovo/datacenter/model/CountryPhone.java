/*
 * Holds one row of a country dialling-code list, either a country or a group header, with a text
 * match used for searching.
 */
package cc.obnovo.datacenter.model;

/**
 * 国家区号列表项; type "group" marks a letter header row.
 */
public class CountryPhone {

    private String id;
    private String name;
    private String code;
    private String groupName;
    /**
     * Rows are countries unless changed to "group".
     */
    private String type = "country";

    public CountryPhone() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 搜索: name or code contains the (lower case) text.
     */
    public boolean contains(String text) {
        // Only the name is lower-cased, so text must already be lower case to match names; codes
        // are compared as given and a null field never matches.
        return (name != null && name.toLowerCase().contains(text)) || (code != null && code.contains(text));
    }

}
