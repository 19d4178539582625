package cc.obnovo.component;

import java.util.List;

import cc.obnovo.datacenter.model.Advertisement;

/**
 * Home page advertisements: index_play are the pager banners, index_roll the ones mixed into the
 * topic list.
 */
public class HomeAdvertisement {
    private List<Advertisement> index_play;
    private List<Advertisement> index_roll;

    public List<Advertisement> getIndex_play() {
        return index_play;
    }

    public List<Advertisement> getIndex_roll() {
        return index_roll;
    }
}
