/*
 * Plays a list of short YouTube videos one at a time in portrait, starting from the list, index
 * and video id passed in the launching intent. Once the embedded player reports ready, its buttons
 * are bound to it and the current video loads. After that, a finished video or a vertical swipe
 * moves the index with wraparound, updates videoId, and reloads through the load button's click
 * handler. When the user presses back, the index reached is handed back to the caller as the
 * result.
 */
package io.lanrilix.video.browser.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Button;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.jetbrains.annotations.NotNull;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.base.OnSwipeTouchListener;
import io.lanrilix.video.browser.data.TodayVideosItem;

import java.util.ArrayList;

public class ShortsPlayerActivity extends BaseActivity{
    YouTubePlayerView youTubePlayerView;
    Button loadButton, playButton, pauseButton, seekButton, fullscreenButton;
    /**
     * Position in the list of the video now playing; each navigation path keeps it in step with
     * videoId.
     */
    int currIndex = 0;
    /**
     * Id loaded by the load button, which reads this field at click time, so assigning it before
     * the click changes what plays.
     */
    String videoId;
    ArrayList<TodayVideosItem> list;
    OnSwipeTouchListener onSwipeTouchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            list = getIntent().getParcelableArrayListExtra("intent_shorts_list");
            currIndex = getIntent().getIntExtra("intent_shorts_index", 0);
            videoId = getIntent().getStringExtra("intent_shorts_id");
        }

        setContentView(R.layout.activity_shorts_player);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initView();
    }

    /**
     * Returns the current index so the caller can sync its own position; the default back handling
     * is not called, and finish() closes the screen instead.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra("intent_shorts_index", currIndex);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (youTubePlayerView != null) {
            youTubePlayerView.release();
        }
    }

    /**
     * Feeding every event to the gesture detector before normal dispatch lets swipes be seen even
     * where a child view such as the player would consume them; the event still reaches the normal
     * handlers afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        onSwipeTouchListener.getGestureDetector().onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void initView() {
        youTubePlayerView = findViewById(R.id.youtube_player_view);
        // The player view observes this activity's lifecycle so it can follow its state changes.
        getLifecycle().addObserver(youTubePlayerView);

        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onApiChange(@NotNull YouTubePlayer youTubePlayer) {
                super.onApiChange(youTubePlayer);
            }

            @Override
            public void onReady(@NotNull YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                // Buttons are bound only here, so before this point loadButton is null and
                // navigation changes just the fields; the load below then picks up whatever
                // videoId was set by then.
                setControlData(youTubePlayer);
                youTubePlayer.loadVideo(videoId, 0);
            }

            @Override
            public void onStateChange(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);

                switch (state) {
                    case ENDED:
                    {
                        // Auto-advance with wraparound: with 3 items and index 2, the index
                        // becomes 3 and is reset to 0.
                        currIndex++;
                        if (currIndex >= list.size()) {
                            currIndex = 0;
                        }

                        videoId = list.get(currIndex).getVideoId();
                        if (loadButton != null)
                        {
                            // Reuses the load button's handler, which calls loadVideo with the
                            // just-updated videoId from position 0.
                            loadButton.callOnClick();
                        }
                    }
                    break;
                    case UNSTARTED:
                    case BUFFERING:
                    case UNKNOWN:
                    case PLAYING:
                    case PAUSED:
                    case VIDEO_CUED:
                        break;
                }
            }
        });

        onSwipeTouchListener = new OnSwipeTouchListener() {
            @Override
            public boolean onSwipeBottom() {
                // Swipe down goes back one: with 3 items and index 0, the index becomes -1 and
                // wraps to 2.
                currIndex--;
                if (currIndex < 0) {
                    currIndex = list.size() - 1;
                }

                videoId = list.get(currIndex).getVideoId();
                if (loadButton != null)
                {
                    loadButton.callOnClick();
                }
                return super.onSwipeBottom();
            }

            @Override
            public boolean onSwipeTop() {
                // Swipe up goes forward, wrapping from the last item to index 0 the same way as
                // when a video ends.
                currIndex++;
                if (currIndex >= list.size()) {
                    currIndex = 0;
                }

                videoId = list.get(currIndex).getVideoId();
                if (loadButton != null)
                {
                    loadButton.callOnClick();
                }
                return super.onSwipeTop();
            }
        };

        youTubePlayerView.setOnTouchListener(onSwipeTouchListener);

    }

    private void setControlData(YouTubePlayer youTubePlayer) {
        if (youTubePlayer == null) {
            return;
        }

        loadButton = fv(R.id.button_load);
        // The lambdas capture this player instance; the load handler reads videoId when clicked,
        // not when bound.
        loadButton.setOnClickListener(v -> youTubePlayer.loadVideo(videoId, 0));

        playButton = fv(R.id.button_play);
        playButton.setOnClickListener(v -> youTubePlayer.play());

        pauseButton = fv(R.id.button_pause);
        pauseButton.setOnClickListener(v -> youTubePlayer.pause());
    }
}
