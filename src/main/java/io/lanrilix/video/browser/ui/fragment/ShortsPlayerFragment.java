/*
 * Plays one embedded YouTube video chosen from a list, with the player view tied to the fragment
 * lifecycle. When the player is ready, setControlData binds the load, play, pause, seek and
 * fullscreen buttons to it. The public methods act by clicking those buttons, so they have no
 * effect before readiness. Player callbacks update isPlaying and currDuration and forward times in
 * milliseconds, play state and end events to the ShortsPlayerFragmentListener. show keeps its own
 * copy of the list and starts the item at the given index.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.base.OnSwipeTouchListener;
import io.lanrilix.video.browser.base.TouchEventLayout;
import io.lanrilix.video.browser.data.TodayVideosItem;

import java.util.ArrayList;

public class ShortsPlayerFragment extends BaseFragment {
    /**
     * Receives playback events; calls are skipped while it is null.
     */
    ShortsPlayerFragmentListener listener;

    OnSwipeTouchListener onSwipeTouchListener;
    /**
     * Flipped only by the fullscreen button and reset by onCloseFullscreen.
     */
    boolean isFullScreen = false;
    /**
     * True from a PLAYING state until any other state arrives.
     */
    boolean isPlaying = false;
    long currDuration;
    /**
     * Seek target in seconds, set by onSeekMoved and read by the seek button.
     */
    float currSeek;

    YouTubePlayerView player;
    TouchEventLayout playerLayout;
    Button loadButton, playButton, pauseButton;
    Button seekButton;
    Button fullscreenButton;

    /**
     * Own copy of the list passed to show, refilled in place on each call.
     */
    ArrayList<TodayVideosItem> videosItems;
    /**
     * Index of the item that show started.
     */
    int currIndex;

    /**
     * Stays empty until startPlay runs; once it is set, onReady loads it.
     */
    String videoId = "";
    /**
     * Id loaded by the load button; startPlay replaces it, and onCloseFullscreen compares against
     * it ignoring case.
     */
    String currVideoId = "YudHcBIxlYw";

    @Override
    public int getLayoutId() {
        // Reuses the regular player layout, which therefore has to contain this fragment's
        // container and button ids.
        return R.layout.fragment_player;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (player != null) {
            player.release();
        }
    }

    private void initView() {
        playerLayout = fv(R.id.layout_player);
        player = new YouTubePlayerView(getActivity());
        // Registering the view as a lifecycle observer lets it respond to the fragment's
        // lifecycle; onDestroy still releases it explicitly.
        getLifecycle().addObserver(player);
        playerLayout.addView(player);

        // No player options or explicit initialize call are given here; the listener is only added
        // to the view.
        player.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                // A startPlay call made before the player is ready is replayed here.
                setControlData(youTubePlayer);
                // Loads straight through the player from 0 s rather than through the load button.
                if (!videoId.isEmpty())
                    youTubePlayer.loadVideo(videoId, 0);
            }

            @Override
            public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {
                super.onVideoDuration(youTubePlayer, duration);
                // Seconds to milliseconds, so for example 45.2 becomes 45200.
                currDuration = (long) (duration * 1000);
            }

            @Override
            public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
                super.onCurrentSecond(youTubePlayer, second);
                if (listener != null)
                    listener.setVideoTime((long) (second * 1000), currDuration, false);
            }

            @Override
            public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);
                // Buffering and the other remaining states clear isPlaying without telling the
                // listener.
                if (state == PlayerConstants.PlayerState.PLAYING) {
                    isPlaying = true;
                    if (listener != null)
                        listener.setVideoControl(true);
                } else if (state == PlayerConstants.PlayerState.PAUSED) {
                    isPlaying = false;
                    if (listener != null)
                        listener.setVideoControl(false);
                } else if (state == PlayerConstants.PlayerState.ENDED) {
                    isPlaying = false;
                    if (listener != null) {
                        listener.onVideoEnded();
                    }
                } else {
                    isPlaying = false;
                }
            }
        });

        // Both overrides only return the base class result, so swipes keep its default handling.
        playerLayout.setOnTouchListener(new OnSwipeTouchListener() {
            public boolean onSwipeTop() {
                return super.onSwipeTop();
            }
            public boolean onSwipeBottom() {
                return super.onSwipeBottom();
            }
        });
    }

    private void setControlData(final YouTubePlayer youTubePlayer) {
        if (youTubePlayer == null)
            return;

        // Here a tap always toggles playback, whatever the fullscreen flag is.
        playerLayout.setOnClickListener((v)-> {
            if (isPlaying) {
                youTubePlayer.pause();
            } else {
                youTubePlayer.play();
            }
        });
        loadButton = fv(R.id.button_load);
        // Loads from 0 s without notifying the listener.
        loadButton.setOnClickListener((v)-> youTubePlayer.loadVideo(currVideoId, 0));
        playButton = fv(R.id.button_play);
        playButton.setOnClickListener((v)-> youTubePlayer.play());
        pauseButton = fv(R.id.button_pause);
        pauseButton.setOnClickListener((v)-> youTubePlayer.pause());
        seekButton = fv(R.id.button_seek);
        seekButton.setOnClickListener((v)-> {
            // 초단위로, 소수점 자리
            youTubePlayer.seekTo(currSeek);
            // A seek while paused also starts playback.
            if (!isPlaying) {
                youTubePlayer.play();
            }
        });
        fullscreenButton = fv(R.id.button_fullscreen);
        // Ignored while no listener is set; entering fullscreen pauses playback, and leaving it
        // does not resume playback.
        fullscreenButton.setOnClickListener((v)-> {
            if (listener != null) {
                if (!isFullScreen)
                    youTubePlayer.pause();
                isFullScreen = !isFullScreen;
                listener.onFullScreened(isFullScreen);
            }
        });
    }

    /**
     * index must be valid for list, because an empty list or an out-of-range index makes get throw
     * IndexOutOfBoundsException. The elements are copied into videosItems, so later changes to the
     * caller's list are not seen.
     */
    public void show(ArrayList<TodayVideosItem> list, int index) {
        this.currIndex = index;
        if (videosItems == null) {
            videosItems = new ArrayList<>();
        }
        videosItems.clear();
        videosItems.addAll(list);

        startPlay(videosItems.get(currIndex).getVideoId());
    }

    /**
     * If the buttons are bound, the load starts now; otherwise videoId makes onReady load it.
     */
    public void startPlay(String videoId) {
        this.videoId = videoId;
        currVideoId = videoId;
        if (loadButton != null)
            loadButton.callOnClick();
    }


    public void playVideo() {
        if (playButton != null)
            playButton.callOnClick();
    }

    public void pauseVideo() {
        if (pauseButton != null)
            pauseButton.callOnClick();
    }

    /**
     * Takes milliseconds, so for example 3250 becomes 3.25 s. Values of 0 or less are dropped, so
     * the very start cannot be sought to.
     */
    public void onSeekMoved(int seek) {
        if (seek > 0) {
            // mili
            // second
            currSeek = (float) (seek / 1000.0f);

            if (seekButton != null) {
                seekButton.callOnClick();
            }
        }
    }

    /**
     * Restarts only for a different id, ignoring case, and then seeks to startTime in milliseconds
     * unless it is 0 or less.
     */
    public void onCloseFullscreen(String videoId, int startTime) {
        isFullScreen = false;
        if (!currVideoId.equalsIgnoreCase(videoId)) {
            startPlay(videoId);
        }
        onSeekMoved(startTime);
    }

    public void setOnFullscreenButtonClicked() {
        if (fullscreenButton != null) {
            fullscreenButton.callOnClick();
        }
    }

    /**
     * Does nothing if called before onReady has created the buttons.
     */
    public void onPlayButtonClicked() {
        if (isPlaying) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    public void setListener(ShortsPlayerFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Always returns true.
     */
    public boolean isBackPressed() {
        return true;
    }

    /**
     * All times passed through these methods are in milliseconds.
     */
    public interface ShortsPlayerFragmentListener {
        void onFullScreened(boolean isFullScreen);
        void setVideoControl(boolean isPlaying);
        void setVideoTime(long currTime, long totalTime, boolean isSeekTime);
        void onVideoLoaded(String url);
        void onVideoLoadFail(String url);
        void onVideoEnded();
    }
}
