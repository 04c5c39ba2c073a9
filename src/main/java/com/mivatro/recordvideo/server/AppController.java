/*
 * Builds the JSON list of recorded files served at /init. It scans the video directory, skips PNG
 * entries, and returns {"data":[...]} with one object per file, newest first.
 */
package com.mivatro.recordvideo.server;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppController {

    public String init() {
        File dir = new File(com.mivatro.recordvideo.utils.Utils.videoDir(Utils.getApp()));
        File[] files = dir.listFiles();
        List<HashMap> list = new ArrayList<>();
        // listFiles() returns null when the directory does not exist yet
        if (files != null) {
            for (File f : files) {
                String ext = FileUtils.getFileExtension(f).toLowerCase();
                // Matches a substring of the lower-cased extension, so "PNG" and "png" are both
                // skipped.
                if (ext.contains("png")) continue;
                HashMap<String, Object> map = new HashMap<>();
                map.put("filename", f.getName());
                map.put("size", FileUtils.getSize(f));
                Date t = new Date(f.lastModified());
                map.put("createdate", TimeUtils.date2String(t));
                // Every listed entry gets type 0, including any subdirectories in the folder.
                map.put("type", 0);
                list.add(map);
            }
        }
        Collections.sort(list, new Comparator<HashMap>() {
            @Override
            public int compare(HashMap o1, HashMap o2) {
                // Reversed operands give newest-first order. Comparing the date text is
                // chronological only when the format sorts lexically, as fixed-width year-first
                // patterns do.
                return o2.get("createdate").toString().compareTo(o1.get("createdate").toString());
            }
        });
        JSONObject json = new JSONObject();
        try {
            json.put("data", new JSONArray(list));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty or missing folder still yields {"data":[]}.
        return json.toString();
    }
}
