/*
 * Maps filter names to numeric ids through two parallel arrays, decides whether a filter belongs
 * to the basic group, and keeps only filters whose version is at most 3. getFilterId and
 * isBasicFilter scan filterTypes case-insensitively, and the index found there selects the id at
 * the same index in filterIds.
 */
package com.ksyun.ts.shortvideo.thumbnail;

import com.ksyun.ts.shortvideo.common.model.FilterInfo;
import com.ksyun.ts.shortvideo.common.util.KLog;

import java.util.ArrayList;
import java.util.List;

public class FilterUtils {

	/**
	 * 根据name获取滤镜Id
	 * @param filterInfo
	 * @return
	 */
	public final static int getFilterId(FilterInfo filterInfo){
		// The first case-insensitive match wins. For example, "amaro" matches index 6 and returns
		// 1, which is the same id as "freshy". The FilterInfo and its type must be non-null
		// because getType() is dereferenced.
		for (int i=0;i<filterTypes.length;i++){
			if(filterInfo.getType().equalsIgnoreCase(filterTypes[i]))
				return filterIds[i];
		}
		// An unknown name yields -1, and the recorder's applyFilters treats any id not above 0 as
		// no style filter.
		return -1;
	}

	/**
	 * 判断是否是原版滤镜
	 * @param filterInfo
	 * @return
     */
	public final static boolean isBasicFilter(FilterInfo filterInfo){
		// Indexes 0 to 5, the first six names, count as basic.
		for (int i=0;i<filterTypes.length;i++){
			if(filterInfo.getType().equalsIgnoreCase(filterTypes[i]))
				return i <= 5;
		}
		return false;
	}

	/**
	 * This is the id-only form of the basic check, used when no FilterInfo is at hand; any id up
	 * to 6 counts as basic.
	 */
	public final static boolean isBasicFilterId(int filterId){
		return filterId <= 6;
	}

	/**
	 * 根据版本对滤镜进行过滤
	 */
	public final static List<FilterInfo> filterByVersion(List<FilterInfo> filterInfos){
		List<FilterInfo> newInfos = new ArrayList<>();
		int version;

        for (FilterInfo filterInfo : filterInfos) {
            try {
                // A missing or non-numeric version throws here.
                version = Integer.valueOf(filterInfo.getVersion());
            } catch (Exception e) {
                // The fallback 100000 is above the limit of 3, so an unparsable entry is left out
                // of the result.
                version = 100000;
                e.printStackTrace();
                KLog.e(FilterUtils.class.getName(), "\u4ece\u670d\u52a1\u5668\u62c9\u53d6\u7684\u6ee4\u955c\u7248\u672c\u4e0d\u6b63\u786e");
            }
            // Input order is preserved among the entries that are kept.
            if (version <= 3) {
                newInfos.add(filterInfo);
            }
        }
		return newInfos;
	}

	//存储滤镜名称
	private static String[] filterTypes = new String[] {
			"freshy","beauty", "sweety" , "sepia" , "blue" , "nostalgia",
			"Amaro","Brannan","EarlyBird","Hefe","Hunson",
			"Lomo","Nash","Rise","Toaster","Valencia","Walden","Xproll"};
	//存储滤镜ID
	private static int[] filterIds = new int[]{
			1,2,3,4,5,6 ,1,2,3,4,5 ,7,9,10,13,14,15,16
	};
}
