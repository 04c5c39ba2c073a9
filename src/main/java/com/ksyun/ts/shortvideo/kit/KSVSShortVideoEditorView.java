/*
 * Hosts a full-size GLSurfaceView, binds an IKSVSShortVideoEditor from KSVSShortVideoManager to it
 * at construction, and forwards preview, compose, pause and resume calls to that editor.
 * setCutView stores the scaling mode, passes the ratio to the editor and resizes this view inside
 * its FrameLayout parent. A touch listener turns a drag that starts inside the crop's vertical
 * span and moves over 30 pixels into crop offsets through updatePreviewView. It reports a tap as a
 * click when no drag happened. On leaving the window the editor is destroyed and dropped.
 */
package com.ksyun.ts.shortvideo.kit;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ksyun.ts.shortvideo.KSVSShortVideoManager;

public class KSVSShortVideoEditorView extends RelativeLayout {

    /**
     * Created once in initEdit and set to null in onDetachedFromWindow. Only resumeEdit and
     * pauseEdit check for null, so the other forwarding methods need the view to still be
     * attached.
     */
    private IKSVSShortVideoEditor mVideoEditor;

    private float mMinCrop;
    private float mMaxCrop;

    /**
     * Raw screen position of the latest touch event, written on every event before the action
     * switch and read by updatePreviewView.
     */
    private float mLastRawX;
    private float mLastRawY;

    /**
     * Set once a move passes the threshold, so that ACTION_UP does not count the gesture as a
     * click.
     */
    private boolean mIsPreviewMoved = false;
    /**
     * Distance in pixels from the down point, on either axis, that a move must exceed before the
     * crop updates.
     */
    private int PREVIEW_TOUCH_MOVE_MARGIN = 30;

    /**
     * Raw down position minus the crop origin offsets u and t, so a later raw position minus these
     * gives that origin shifted by the drag.
     */
    private float mPreviewTouchStartX;
    private float mPreviewTouchStartY;
    /**
     * Local down position; ACTION_MOVE measures its threshold from here because only ACTION_DOWN
     * writes it.
     */
    private float mTouchLastX;

    private float mTouchLastY;

    // 当前的裁剪方式
    private int mScalingMode = 0;
    private GLSurfaceView mSurfaceView;
    private Context mContext;

    private View.OnClickListener mOnClickListener;

    public KSVSShortVideoEditorView(@NonNull Context context) {
        super(context);
        initView();
    }

    public KSVSShortVideoEditorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public KSVSShortVideoEditorView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mContext = this.getContext();
        mSurfaceView = new GLSurfaceView(mContext);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mSurfaceView, layoutParams);
        initEdit();
    }

    public void openTouchMove(boolean isOpen) {
        if (isOpen) {
            this.setOnTouchListener(mPreviewViewTouchListener);
        } else {
            this.setOnTouchListener(null);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Not passed to super, so clicks reach this listener only through
        // mPreviewViewTouchListener; while openTouchMove(false) has removed that listener, it is
        // not called.
        this.mOnClickListener = l;
    }

    private View.OnTouchListener mPreviewViewTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mLastRawX = event.getRawX();
            mLastRawY = event.getRawY();

            // The cast requires this view to sit in a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            final int leftMargin = layoutParams.leftMargin;
            final int topMargin = layoutParams.topMargin;

            int height = layoutParams.height;
            int width = layoutParams.width;
            // u and t place the full video's top-left corner relative to the view; for example,
            // leftMargin 0, crop left 0.25 and width 1000 give u = -250.
            int u = (int) (leftMargin - mVideoEditor.getPreviewCropRect().left * width);//margin
            int t = (int) (topMargin - mVideoEditor.getPreviewCropRect().top * height);//margin

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // With isLandscape false and isPortrait true, only y is tested against (t,
                    // height), and x is ignored.
                    if (isPreviewScreenArea(event.getX(), event.getY(), u, width, t, height, false, true)) {
                        // A touch outside the area leaves these offsets at 0, which blocks
                        // dragging until the next ACTION_DOWN. They are taken in screen space, like
                        // mLastRawX and mLastRawY, so the view's place on screen cancels out.
                        mPreviewTouchStartX = event.getRawX() - u;
                        mPreviewTouchStartY = event.getRawY() - t;
                        mTouchLastX = event.getX();
                        mTouchLastY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaX = (int) Math.abs(event.getX() - mTouchLastX);
                    int deltaY = (int) Math.abs(event.getY() - mTouchLastY);

                    // Each move checks the distance from the down point again, so positions within
                    // 30 pixels of it never update the crop, even mid-drag.
                    if (mPreviewTouchStartX > 0 && mPreviewTouchStartY > 0 && (deltaX > PREVIEW_TOUCH_MOVE_MARGIN || deltaY > PREVIEW_TOUCH_MOVE_MARGIN)) {
                        mIsPreviewMoved = true;
                        updatePreviewView();
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    if (null != mOnClickListener && !mIsPreviewMoved) {
                        mOnClickListener.onClick(v);
                    }
                    mIsPreviewMoved = false;
                    // Clearing the start offsets means the next gesture needs a fresh in-area
                    // ACTION_DOWN before it can drag.
                    mPreviewTouchStartX = 0;
                    mPreviewTouchStartY = 0;
                    mTouchLastX = 0;
                    mTouchLastY = 0;
                    break;
            }

            // Consuming every event keeps MOVE and UP coming to this listener after DOWN, even
            // when the down fell outside the area.
            return true;
        }
    };

    public void resumeEdit() {
        if (mVideoEditor != null) {
            mVideoEditor.onResume();
        }
    }

    public void pauseEdit() {
        if (mVideoEditor != null) {
            mVideoEditor.onPause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The editor is released here and the field cleared; reattaching the view does not create
        // a new one, because initEdit runs only from the constructors.
        if (mVideoEditor != null) {
            mVideoEditor.onDestroy();
        }
        mVideoEditor = null;
    }

    /**
     * The scaling mode is recorded because updatePreviewView drags only in SCALING_MODE_CROP.
     * modeType is the SCALE_TYPE_* ratio used to resize this view.
     */
    public void setCutView(int scalingMode, int modeType) {
        mScalingMode = scalingMode;
        mVideoEditor.setScaleCut(scalingMode, modeType);
        // 调节比例
        resizePreview(modeType);
    }

    private void initEdit() {
        // Runs after initView has created mSurfaceView, which setDisplayPreview needs; onInit
        // comes before the display is bound.
        mVideoEditor = new KSVSShortVideoManager(mContext).createVideoEditor();
        mVideoEditor.onInit();
        mVideoEditor.setDisplayPreview(mSurfaceView);
        setOnTouchListener(mPreviewViewTouchListener);
    }

    public void setVideoTimerListener(IKSVSShortVideoEditor.IKSVSShortVideoTimerListener listener) {
        mVideoEditor.getVideoTimer(listener);
    }

    public void setEditorUrl(String editorUrl) {
        this.mVideoPath = editorUrl;
    }

    public IKSVSShortVideoEditor getEditor() {
        return mVideoEditor;
    }

    private String mVideoPath;

    /**
     * 开始播放
     */
    public void startPreview() {
        // A null or empty path, including before any setEditorUrl call, makes this a no-op.
        if (!TextUtils.isEmpty(mVideoPath)) {
            mVideoEditor.startPreview(mVideoPath);
        }
    }

    /**
     * 停止播放
     */
    public void stopPreview() {
        mVideoEditor.stopPreview();
    }

    /**
     * 开始合成
     */
    public void startCompose() {
        mVideoEditor.startCompose();
    }

    /**
     * 结束合成
     */
    public void stopCompose() {
        mVideoEditor.stopCompose();
    }

    /**
     * 按裁剪比例调整预览尺寸
     *
     * @param modeType 裁剪类型
     */
    private void resizePreview(int modeType) {
        // The parent must already be laid out; before layout both sizes are 0, and so is the
        // result.
        int screenWidth = ((ViewGroup) getParent()).getWidth(); // 原始的值
        int screenHeight = ((ViewGroup) getParent()).getHeight(); // 原始的值
        int videoWidth = screenWidth;
        int videoHeight = screenHeight;
        // A landscape parent keeps its full height and narrows the width, while a portrait parent
        // keeps its full width and sets the height; for example, 1080x1920 with SCALE_TYPE_3_4
        // gives 1080x1440, and 1920x1080 with SCALE_TYPE_9_16 gives 607x1080 after integer
        // division.
        if (screenWidth >= screenHeight) {
            if (modeType == IKSVSShortVideoEditor.SCALE_TYPE_3_4) {
                videoWidth = screenHeight * 3 / 4;
            } else if (modeType == IKSVSShortVideoEditor.SCALE_TYPE_9_16) {
                videoWidth = screenHeight * 9 / 16;
            } else if (modeType == IKSVSShortVideoEditor.SCALE_TYPE_1_1) {
                videoWidth = screenHeight;
            }
        } else {
            if (modeType == IKSVSShortVideoEditor.SCALE_TYPE_3_4) {
                videoHeight = screenWidth * 4 / 3;
            } else if (modeType == IKSVSShortVideoEditor.SCALE_TYPE_9_16) {
                videoHeight = screenWidth * 16 / 9;
            } else if (modeType == IKSVSShortVideoEditor.SCALE_TYPE_1_1) {
                videoHeight = screenWidth;
            }
        }
        // Any other modeType keeps the parent's full size. CENTER gravity centers the result in
        // the FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.height = videoHeight;
        layoutParams.width = videoWidth;
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
    }

    /**
     * 根据触摸位置更新预览裁剪区域
     */
    public void updatePreviewView() {

        // No drag applies until setCutView selects SCALING_MODE_CROP, because mScalingMode starts
        // at 0.
        if (mVideoEditor.getCropScale() <= 0 || mScalingMode != IKSVSShortVideoEditor.SCALING_MODE_CROP) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        int height = layoutParams.height;
        int width = layoutParams.width;

        if (mVideoEditor.isLandscape()) {
            // dx is the left edge's offset (u) moved by the drag, clamped to [leftMargin -
            // scale*width, 0]. For example, scale 0.5, width 1000 and margin 0 allow -500 to 0.
            float dx = mLastRawX - mPreviewTouchStartX;
            mMaxCrop = 0;
            float scale = mVideoEditor.getCropScale();
            mMinCrop = -scale * width + layoutParams.leftMargin;

            if (dx > mMaxCrop) {
                dx = mMaxCrop;
            }
            if (dx < mMinCrop) {
                dx = mMinCrop;
            }
            // Dividing by the view width turns the pixel offset into a fraction; dx -250 with
            // width 1000 sets the crop start x to 0.25.
            float left = dx / width;
            mVideoEditor.setPreviewCrop(0 - left, 0, 0, 1);

        } else {
            // dy is the top offset t moved by the drag, clamped to [topMargin - scale*height,
            // topMargin]; scale 0.25, height 1600 and margin 0 allow -400 to 0, and dy -200 sets
            // the crop start y to 0.125.
            float dy = mLastRawY - mPreviewTouchStartY;
            mMaxCrop = layoutParams.topMargin;
            float scale = mVideoEditor.getCropScale();
            mMinCrop = 0 - scale * height + layoutParams.topMargin;

            if (dy > mMaxCrop) {
                dy = mMaxCrop;
            } else if (dy < mMinCrop) {
                dy = mMinCrop;
            }
            float top = dy / height;
            mVideoEditor.setPreviewCrop(0, 0 - top, 1, 0);
        }
    }

    /**
     * 是否在预览范围内
     */
    private boolean isPreviewScreenArea(float x, float y, int left, int right, int top, int bottom, boolean isLandscape, boolean isPortrait) {
        // The two flags choose which axes are tested, with strict bounds so points on an edge
        // fail; with neither flag set the result is false.
        if (isLandscape && isPortrait) {
            if (x > left && x < right && y > top && y < bottom) {
                return true;
            }
        } else if (isLandscape) {
            if (x > left && x < right) {
                return true;
            }
        } else if (isPortrait) {
            if (y > top && y < bottom) {
                return true;
            }
        }
        return false;
    }

}
