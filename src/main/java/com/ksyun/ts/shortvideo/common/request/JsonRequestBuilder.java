/*
 * Collects request fields into one JSONObject through chained with* calls, then turns it into a
 * JSON request body for the POST endpoints. Each setter writes one fixed key and returns the same
 * builder, so calls can come in any order, and setting a key twice keeps the last value. A
 * JSONException from a put is printed and swallowed, so the chain carries on with that field
 * absent instead of failing.
 */
package com.ksyun.ts.shortvideo.common.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestBuilder {
    /**
     * Filled in place by the setters. build() serializes its current state into a string, so
     * setter calls made after build() do not change a body that was already returned.
     */
    private JSONObject body;

    public JsonRequestBuilder() {
        body = new JSONObject();
    }

    public JsonRequestBuilder withUid(String uid) {
        try {
            body.put("Uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonRequestBuilder withTitle(String title) {
        try {
            body.put("Title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonRequestBuilder withVideoPath(String videoPath) {
        try {
            body.put("VideoPath", videoPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonRequestBuilder withMethod(String method) {
        try {
            body.put("Method", method);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonRequestBuilder withContentMd5(String contentMd5) {
        try {
            body.put("ContentMD5", contentMd5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonRequestBuilder withContentType(String contentType) {
        try {
            body.put("ContentType", contentType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonRequestBuilder withCanonicalizedKssHeaders(String kssHeader) {
        try {
            body.put("CanonicalizedKssHeaders", kssHeader);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonRequestBuilder withCanonicalizedResource(String resource) {
        try {
            body.put("CanonicalizedResource", resource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonRequestBuilder withVideoAcl(String videoAcl) {
        try {
            body.put("VideoAcl", videoAcl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonRequestBuilder withCoverPath(String coverPath) {
        try {
            body.put("CoverPath", coverPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonRequestBuilder withCoverAcl(String coverAcl) {
        try {
            body.put("CoverAcl", coverAcl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Copies each int into a new JSONArray in order, so {3, 7} is sent as "Tags":[3,7] and an
     * empty array sends []. A null array throws NullPointerException, which the JSONException
     * catch does not handle.
     */
    public JsonRequestBuilder withTags(int[] tags) {
        try {
            JSONArray jsonTags = new JSONArray();
            for (int tag : tags) {
                jsonTags.put(tag);
            }
            body.put("Tags", jsonTags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonRequestBuilder withWidth(int width) {
        try {
            body.put("Width", width);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }


    public JsonRequestBuilder withHeight(int height) {
        try {
            // The value goes under the key "Hight" exactly as written here, so any code that reads
            // this body must use that spelling.
            body.put("Hight", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonRequestBuilder withDuration(long duration) {
        try {
            body.put("Duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonRequestBuilder withId(int id) {
        try {
            body.put("Id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestBody build() {
        RequestBody ret = null;
        // If no put succeeded, the result is null and not an empty "{}" body. For example, new
        // JsonRequestBuilder().build() returns null, while withId(5).build() sends {"Id":5} with
        // content type application/json.
        if (null != body && body.length() > 0) {
            ret = RequestBody.create(MediaType.parse("application/json"), body.toString());
        }
        return ret;
    }
}
