/*
 * Plain holder for a tag category: two integer ids, a tag_sort string, a total tag count, a count
 * of tags obtained and an owner user id. Unlike Tag it does not implement Parcelable, so it cannot
 * travel in an Intent or Bundle as a Parcelable.
 */
package cc.obnovo.datacenter.model;

/**
 * 标签分类; tagid is the local row id.
 */
public class TagCategory {

    private int tagid;
    private int id;
    private String tag_sort;
    private int tag_num;
    private int got_tag_num;
    private String userid;

    public TagCategory() {
    }

    public int getTagid() {
        return tagid;
    }

    public void setTagid(int tagid) {
        this.tagid = tagid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag_sort() {
        return tag_sort;
    }

    public void setTag_sort(String tag_sort) {
        this.tag_sort = tag_sort;
    }

    public int getTag_num() {
        return tag_num;
    }

    public void setTag_num(int tag_num) {
        this.tag_num = tag_num;
    }

    public int getGot_tag_num() {
        return got_tag_num;
    }

    public void setGot_tag_num(int got_tag_num) {
        this.got_tag_num = got_tag_num;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
