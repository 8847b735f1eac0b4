/*
 * Shows one lesson. initView reads videoName, videoUrl, bitrate and isMustFromLocal from the
 * starting intent, shows the name as the title and gives the rest to the PolyvVideoView. The back
 * area closes the screen, and onDestroy releases the player.
 */
package com.elrono.app.polyv.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.elrono.app.BaseActivity;
import com.elrono.app.R;

/**
 * 播放一节课: videoUrl 为视频 vid, bitrate 码率, isMustFromLocal 只播本地文件, videoName 课名
 */
public class PlayVideoActivity extends BaseActivity {
    LinearLayout leftLayout;
    ImageView leftImage;
    TextView title;
    PolyvVideoView videoView;

    @Override
    protected int initContentView() {
        return R.layout.activity_play_video;
    }

    @Override
    public void initView() {
        leftLayout = findViewById(R.id.left_layout);
        leftImage = findViewById(R.id.left_image);
        title = findViewById(R.id.title);
        videoView = findViewById(R.id.videoView);

        // The back icon is set here in code, not in the layout.
        leftImage.setBackgroundResource(R.drawable.main_back_w);
        Intent intent = getIntent();
        title.setText(intent.getStringExtra("videoName"));
        // If the caller leaves out bitrate it is 0, and if it leaves out isMustFromLocal it is
        // false. A missing videoUrl passes a null vid.
        videoView.setVid(intent.getStringExtra("videoUrl"), intent.getIntExtra("bitrate", 0),
                intent.getBooleanExtra("isMustFromLocal", false));
    }

    @Override
    public void addOnClick() {
        leftLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base onClick is empty, so this only keeps any future base behavior.
        super.onClick(view);
        if (view.getId() == R.id.left_layout) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // videoView is always set by then, because onCreate always runs initView. The player is
        // released before the activity's own teardown.
        videoView.destroy();
        super.onDestroy();
    }
}
