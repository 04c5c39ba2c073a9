/*
 * Lists the recorded videos from LitePal in the reverse of the order findAll returns them, and
 * runs an AndServer web server on port 8080 for as long as the activity lives. BaseActivity calls
 * init, which wires the RecyclerView and starts the server, then loadData, which fills the videos
 * list that the adapter reads. Each row's controls play, rename or delete its VideoModel. Rename
 * and delete change the file through Utils first, then the database row, then the list and
 * adapter. The server's listener writes its address or its failure into tvAddress.
 */
package com.mivatro.recordvideo;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.shikuang.vlog.R;

import com.blankj.utilcode.util.ToastUtils;
import com.mivatro.recordvideo.model.VideoModel;
import com.mivatro.recordvideo.pages.BaseActivity;
import com.mivatro.recordvideo.utils.Utils;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import org.litepal.LitePal;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 作品列表: the recorded videos, newest first, to play, rename or delete. While it is open, the
 * videos can also be downloaded over Wi-Fi from a browser at the address it shows.
 */
public class WorksActivity extends BaseActivity {

    /**
     * Also placed in the address shown, so the listening port and the displayed one match.
     */
    public static final int SERVER_PORT = 8080;

    private TextView tvAddress;
    /**
     * Shared with WorksAdapter, which reads it on every bind and count, so each change here must
     * be followed by a notify call on the adapter.
     */
    private final List<VideoModel> videos = new ArrayList<>();
    private final WorksAdapter adapter = new WorksAdapter();
    /**
     * Built and started in init and shut down in onDestroy, so it serves only while this screen
     * exists.
     */
    private Server server;

    @Override
    public int layoutId() {
        return R.layout.activity_works;
    }

    @Override
    public String title() {
        return "我的作品";
    }

    @Override
    public void init() {
        tvAddress = findViewById(R.id.tv_address);
        RecyclerView rvWorks = findViewById(R.id.rv_works);
        rvWorks.setLayoutManager(new LinearLayoutManager(this));
        rvWorks.setAdapter(adapter);
        // The address is set only once the server reports it has started, and onException shows
        // the failure message instead.
        server = AndServer.webServer(this)
                .port(SERVER_PORT)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        String address = "http://" + Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress())
                                + ":" + SERVER_PORT;
                        tvAddress.setText(getString(R.string.works_server_address, address));
                    }

                    @Override
                    public void onStopped() {
                    }

                    @Override
                    public void onException(Exception e) {
                        tvAddress.setText(getString(R.string.works_server_failed, e.getMessage()));
                    }
                })
                .build();
        server.startup();
    }

    @Override
    public void loadData() {
        // Clearing first lets loadData run again without duplicating rows. The reverse puts the
        // last record findAll returns at the top.
        videos.clear();
        videos.addAll(LitePal.findAll(VideoModel.class));
        Collections.reverse(videos);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        server.shutdown();
        super.onDestroy();
    }

    /**
     * The box starts with the current name, and the entered text is trimmed before rename gets it.
     */
    private void showRenameDialog(final VideoModel video) {
        final EditText etName = new EditText(this);
        etName.setText(video.getName());
        new AlertDialog.Builder(this)
                .setTitle(R.string.works_rename)
                .setView(etName)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rename(video, etName.getText().toString().trim());
                    }
                })
                .show();
    }

    /**
     * The file is renamed first. If Utils.renameVideo throws, its message is toasted and the row
     * is left as it was. On success the path keeps the old directory and becomes newName plus
     * .mp4, so /x/VID_1.mp4 renamed to trip becomes /x/trip.mp4.
     */
    private void rename(VideoModel video, String newName) {
        try {
            Utils.renameVideo(video.getVideoPath(), newName);
        } catch (Exception e) {
            ToastUtils.showLong(e.getMessage());
            return;
        }
        video.setVideoPath(new File(new File(video.getVideoPath()).getParent(), newName + ".mp4").getPath());
        video.setName(newName);
        video.save();
        adapter.notifyItemChanged(videos.indexOf(video));
    }

    /**
     * The position is taken before removal, so notifyItemRemoved gets the index the row had.
     */
    private void delete(VideoModel video) {
        Utils.deleteVideo(getApplicationContext(), video.getVideoPath());
        video.delete();
        int position = videos.indexOf(video);
        videos.remove(position);
        adapter.notifyItemRemoved(position);
    }

    private class WorksAdapter extends RecyclerView.Adapter<WorkHolder> {

        @NonNull
        @Override
        public WorkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WorkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull WorkHolder holder, int position) {
            // Held final so each click listener acts on the item bound here. Listeners are set
            // again on every bind because holders are recycled.
            final VideoModel video = videos.get(position);
            // The cover is saved beside the video; without one the view's plain background shows.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes at a quarter of the width and height, so a 1920x1080
            // cover becomes 480x270.
            options.inSampleSize = 4;
            // The cover path is formed the same way MediaUtils.saveVideoCover writes it, with .png
            // swapped in for .mp4.
            holder.ivCover.setImageBitmap(BitmapFactory.decodeFile(video.getVideoPath().replace(".mp4", ".png"), options));
            holder.tvName.setText(video.getName());
            holder.tvDuration.setText(Utils.formatTime(video.getDuration()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaUtils.playVideo(WorksActivity.this, video);
                }
            });
            holder.tvRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRenameDialog(video);
                }
            });
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(video);
                }
            });
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }

    /**
     * Looks up its views once when created, so later binds reuse them.
     */
    private static class WorkHolder extends RecyclerView.ViewHolder {
        final ImageView ivCover;
        final TextView tvName;
        final TextView tvDuration;
        final TextView tvRename;
        final TextView tvDelete;

        WorkHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            tvRename = itemView.findViewById(R.id.tv_rename);
            tvDelete = itemView.findViewById(R.id.tv_delete);
        }
    }
}
