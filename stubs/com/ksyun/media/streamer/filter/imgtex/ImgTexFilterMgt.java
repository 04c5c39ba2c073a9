// Stand-in for the media SDK's texture filter manager: keeps the current filter chain.
package com.ksyun.media.streamer.filter.imgtex;

import java.util.ArrayList;
import java.util.List;

public class ImgTexFilterMgt {
    private final List<ImgTexFilterBase> mFilters = new ArrayList<>();

    /**
     * Replaces the chain with the single filter; null clears it.
     */
    public void setFilter(ImgTexFilterBase filter) {
        mFilters.clear();
        if (filter != null) {
            mFilters.add(filter);
        }
    }

    public void setFilter(List<? extends ImgTexFilterBase> filters) {
        mFilters.clear();
        if (filters != null) {
            mFilters.addAll(filters);
        }
    }
}
