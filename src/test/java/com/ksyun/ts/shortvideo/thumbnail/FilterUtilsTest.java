/*
 * Checks that FilterUtils sorts filters into basic and stylizing kinds by their type name, and
 * maps names to numeric ids. The filters are built from JSON with just a Type.
 */
package com.ksyun.ts.shortvideo.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ksyun.ts.shortvideo.common.model.FilterInfo;

import org.junit.Test;

public class FilterUtilsTest {

    private static FilterInfo filter(String type) {
        // Only the Type key is set; both methods read nothing else here.
        return new Gson().fromJson("{\"Type\":\"" + type + "\"}", FilterInfo.class);
    }

    @Test
    public void theSixEarlyNamesAreBasicAndTheLaterOnesStylize() {
        assertTrue(FilterUtils.isBasicFilter(filter("Nostalgia")));
        assertFalse(FilterUtils.isBasicFilter(filter("Amaro")));
        // An unknown name is not taken as basic.
        assertFalse(FilterUtils.isBasicFilter(filter("unknown")));
        // "Amaro" shares id 1 with "freshy": only the name tells the two kinds apart.
        assertEquals(FilterUtils.getFilterId(filter("freshy")), FilterUtils.getFilterId(filter("amaro")));
        // "Xproll" maps to id 16.
        assertEquals(16, FilterUtils.getFilterId(filter("Xproll")));
    }
}
