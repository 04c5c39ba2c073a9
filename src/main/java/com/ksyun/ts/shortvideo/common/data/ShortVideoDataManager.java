package com.ksyun.ts.shortvideo.common.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.ksyun.ts.shortvideo.common.model.ColumnInfo;
import com.ksyun.ts.shortvideo.common.model.Columns;
import com.ksyun.ts.shortvideo.common.model.FilterInfo;
import com.ksyun.ts.shortvideo.common.model.GlobalConfig;
import com.ksyun.ts.shortvideo.common.model.MediaInfo;
import com.ksyun.ts.shortvideo.common.model.MusicInfo;
import com.ksyun.ts.shortvideo.common.model.ResponseError;
import com.ksyun.ts.shortvideo.common.model.TagsInfo;
import com.ksyun.ts.shortvideo.common.model.VideoInfos;
import com.ksyun.ts.shortvideo.common.request.VideoApi;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoData;
import com.ksyun.ts.shortvideo.thumbnail.FilterUtils;
import com.ksyun.ts.shortvideo.thumbnail.MediaLoader;
import com.ksyun.ts.shortvideo.thumbnail.ThumbnailLoader;

import java.util.List;

/**
 * 短视频数据：服务端数据经 VideoApi 请求，本地视频与缩略图从媒体库读取。
 * Server calls take the user's id (Uid) as their first String, as ShortVideoUploader does, and
 * their int arguments in VideoApi's order. Every answer reaches the listener on the main thread.
 */
public class ShortVideoDataManager implements IKSVSShortVideoData {
    private VideoApi api;
    private MediaLoader mediaLoader;

    private ShortVideoDataManager(Context context) {
        api = new VideoApi(context);
    }

    public static ShortVideoDataManager create(Context context) {
        return new ShortVideoDataManager(context);
    }

    @Override
    public void onDestroy() {
        api.disposeAll();
        if (mediaLoader != null) {
            mediaLoader.cancel();
            mediaLoader = null;
        }
    }

    @Override
    public void getTagsInfo(IKSVSShortVideoRequestListener<List<TagsInfo>> listener) {
        api.fetchRecordConfig(new Answer<GlobalConfig, List<TagsInfo>>(listener) {
            @Override
            List<TagsInfo> convert(GlobalConfig config) {
                return config == null ? null : config.getTags();
            }
        });
    }

    @Override
    public void getBackgroundMusicInfo(IKSVSShortVideoRequestListener<List<MusicInfo>> listener) {
        api.fetchRecordConfig(new Answer<GlobalConfig, List<MusicInfo>>(listener) {
            @Override
            List<MusicInfo> convert(GlobalConfig config) {
                return config == null ? null : config.getBackgroundMusic();
            }
        });
    }

    @Override
    public void getFilterInfo(IKSVSShortVideoRequestListener<List<FilterInfo>> listener) {
        api.fetchRecordConfig(new Answer<GlobalConfig, List<FilterInfo>>(listener) {
            @Override
            List<FilterInfo> convert(GlobalConfig config) {
                // Only filter versions this kit can draw are handed on.
                return config == null || config.getFilters() == null ? null
                        : FilterUtils.filterByVersion(config.getFilters());
            }
        });
    }

    @Override
    public void getUploadVideo(String uid, int size, int page, IKSVSShortVideoRequestListener<VideoInfos> listener) {
        api.listUserVideos(uid, page, size, new Answer<VideoInfos, VideoInfos>(listener) {
            @Override
            VideoInfos convert(VideoInfos data) {
                return data;
            }
        });
    }

    @Override
    public void setVideoLike(String uid, int videoId, int columnId, IKSVSShortVideoRequestListener<Boolean> listener) {
        api.likeVideo(uid, videoId, columnId, new Answer<String, Boolean>(listener) {
            @Override
            Boolean convert(String data) {
                return true;
            }
        });
    }

    @Override
    public void deleteUploadVideo(String uid, int videoId, IKSVSShortVideoRequestListener<Boolean> listener) {
        api.deleteUserVideo(uid, videoId, new Answer<String, Boolean>(listener) {
            @Override
            Boolean convert(String data) {
                return true;
            }
        });
    }

    @Override
    public void getRelatedVideo(String uid, int videoId, int columnId, IKSVSShortVideoRequestListener<List<MediaInfo>> listener) {
        api.listRelatedVideos(uid, videoId, columnId, new Answer<VideoInfos, List<MediaInfo>>(listener) {
            @Override
            List<MediaInfo> convert(VideoInfos data) {
                return data == null ? null : data.getVideoList();
            }
        });
    }

    @Override
    public void getColumnInfo(String uid, IKSVSShortVideoRequestListener<List<ColumnInfo>> listener) {
        api.listVideoColumns(uid, new Answer<Columns, List<ColumnInfo>>(listener) {
            @Override
            List<ColumnInfo> convert(Columns data) {
                return data == null ? null : data.getColumns();
            }
        });
    }

    @Override
    public void getColumnVideoList(String uid, int columnId, int size, int cursor, IKSVSShortVideoRequestListener<List<MediaInfo>> listener) {
        api.listRecommendedVideos(uid, columnId, null, size, cursor, null, new Answer<VideoInfos, List<MediaInfo>>(listener) {
            @Override
            List<MediaInfo> convert(VideoInfos data) {
                return data == null ? null : data.getVideoList();
            }
        });
    }

    @Override
    public void getLocalVideo(Context context, final IKSVSShortVideoRequestListener<List<MediaInfo>> listener) {
        final MediaLoader loader = new MediaLoader(context);
        loader.setCallback(new MediaLoader.MediaLoadCallback() {
            @Override
            public void onMediaLoaded(List<MediaInfo> newMedias) {
                // Batches come five at a time and the last one is shorter, possibly empty.
                if (newMedias.size() < 5 && listener != null) {
                    listener.onRequestDate(loader.getMediaList());
                }
            }
        });
        mediaLoader = loader;
        loader.startLoad(100);
    }

    /**
     * videoIndex is the video's media store id, as in the MediaInfo that getLocalVideo gives.
     * A video without a thumbnail gets no answer.
     */
    @Override
    public void getThumbnail(Context context, int videoIndex, final IKSVSShortVideoRequestListener<Bitmap> listener) {
        ThumbnailLoader loader = new ThumbnailLoader(context);
        loader.loadThumbnail(100, videoIndex, videoIndex, new ThumbnailLoader.ThumbnailCallback() {
            @Override
            public void onThumbnailLoaded(long key, Bitmap thumb) {
                if (listener != null) {
                    listener.onRequestDate(thumb);
                }
            }
        });
        loader.shutdown();
    }

    /**
     * Hands a VideoApi result on to the request listener, converted to what the listener takes.
     */
    private abstract static class Answer<T, R> implements VideoApi.ResultCallback<T> {
        private IKSVSShortVideoRequestListener<R> listener;

        Answer(IKSVSShortVideoRequestListener<R> listener) {
            this.listener = listener;
        }

        abstract R convert(T data);

        @Override
        public void onSuccess(T data) {
            if (listener != null) {
                listener.onRequestDate(convert(data));
            }
        }

        @Override
        public void onFailed(ResponseError error) {
            if (listener != null) {
                listener.onRequestFailed(error.getErrorCode(), error.getMessage());
            }
        }
    }
}
