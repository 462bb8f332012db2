/*
 * Hosts an embedded YouTube player inside a layout container and drives it through a set of
 * buttons. Once the player reports ready, setControlData binds the load, play, pause, seek and
 * fullscreen buttons to that player instance. The public methods (startPlay, playVideo,
 * pauseVideo, onSeekMoved, setOnFullscreenButtonClicked) then act by invoking those buttons' click
 * handlers. Player callbacks keep isPlaying and currDuration current and forward time, play state
 * and end events to the PlayerFragmentListener. A video requested before readiness is held in
 * videoId and loaded from onReady. Times cross the listener boundary in milliseconds, while the
 * player itself works in seconds.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.base.TouchEventLayout;

public class PlayerFragment extends BaseFragment {
    /**
     * Receives playback events and is set through setListener; most calls on it are skipped while
     * it is null.
     */
    PlayerFragmentListener listener;

    /**
     * Toggled by the fullscreen button and reset by onCloseFullscreen; while it is true, a tap on
     * the player layout goes to the listener instead of toggling playback.
     */
    boolean isFullScreen = false;
    /**
     * True only while the player last reported PLAYING; every other state, buffering included,
     * clears it.
     */
    boolean isPlaying = false;
    /**
     * Total length of the current video in milliseconds, passed along with every time update.
     */
    long currDuration;
    /**
     * Seek target in seconds, written by onSeekMoved just before the seek button's handler reads
     * it.
     */
    float currSeek;

    YouTubePlayerView player;
    TouchEventLayout playerLayout;
    Button loadButton, playButton, pauseButton;
    Button seekButton;
    Button fullscreenButton;

    /**
     * Last id passed to startPlay; it stays empty until then, and onReady uses that emptiness to
     * tell whether a load was requested early.
     */
    String videoId = "";
    /**
     * Id the load button loads; startPlay overwrites this default, and onCloseFullscreen compares
     * against it ignoring case.
     */
    String currVideoId = "YudHcBIxlYw";

    @Override
    public int getLayoutId() {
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
            // player is null only if onCreateView never ran.
            player.release();
        }
    }

    private void initView() {
        playerLayout = fv(R.id.layout_player);
        // The player view is built in code and added to the container, so the layout supplies only
        // the container.
        player = new YouTubePlayerView(getActivity());
        playerLayout.addView(player);

        // controls(0) hides the player's own on-screen controls, which leaves playback to the
        // buttons and layout taps bound later.
        IFramePlayerOptions options = new IFramePlayerOptions.Builder()
                .controls(0)
                .build();
        // Automatic initialization is turned off so that this explicit initialize call, with the
        // options above, is what sets the player up.
        player.setEnableAutomaticInitialization(false);
        player.initialize(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                // The buttons are bound only here, so before this callback every public control
                // method finds them null and does nothing.
                setControlData(youTubePlayer);
                // An earlier startPlay left videoId non-empty; clicking the freshly bound load
                // button replays that request.
                if (!TextUtils.isEmpty(videoId))
                    if (loadButton != null)
                        loadButton.callOnClick();
            }

            @Override
            public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {
                super.onVideoDuration(youTubePlayer, duration);
                // The player reports seconds, so for example 212.4 becomes 212400 ms.
                currDuration = (long) (duration * 1000);
            }

            @Override
            public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
                super.onCurrentSecond(youTubePlayer, second);
                // The position is converted the same way, and false is passed as isSeekTime for
                // these regular ticks.
                if (listener != null)
                    listener.setVideoTime((long) (second * 1000), currDuration, false);
            }

            @Override
            public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);
                // Only PLAYING, PAUSED and ENDED reach the listener; the other states just clear
                // isPlaying.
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
        }, options);
    }

    private void setControlData(final YouTubePlayer youTubePlayer) {
        if (youTubePlayer == null)
            return;

        // In fullscreen the tap is handed to the listener; otherwise it pauses or plays depending
        // on isPlaying.
        playerLayout.setOnClickListener((v)->{
            if (isFullScreen) {
                listener.onClickedPlayerLayout();
            } else {
                if (isPlaying) {
                    youTubePlayer.pause();
                } else {
                    youTubePlayer.play();
                }
            }
        });
        loadButton = fv(R.id.button_load);
        // Loads from 0 s and reports the id as loaded straight after the request, without waiting
        // for the player.
        loadButton.setOnClickListener((v)-> {
            youTubePlayer.loadVideo(currVideoId, 0);
            if (listener != null)
                listener.onVideoLoaded(currVideoId);
        });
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
        // Nothing happens without a listener, so the flag only changes when the listener is told.
        // Entering fullscreen pauses inline playback, and leaving it does not resume playback.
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
     * If the buttons are bound, the load starts now; otherwise the stored videoId makes onReady
     * load it.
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
     * Takes milliseconds, so for example 90500 becomes 90.5 s. A value of zero or less is ignored,
     * so this cannot seek back to the very start.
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
     * Reloads only when the returned id differs, ignoring case, and then seeks to startTime in
     * milliseconds; a startTime of 0 leaves the position as it is.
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
     * Does nothing if called before the player is ready, because the buttons are still null then.
     */
    public void onPlayButtonClicked() {
        if (isPlaying) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    public void setListener(PlayerFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Always returns true without checking any state.
     */
    public boolean isBackPressed() {
        return true;
    }

    /**
     * All times passed through these methods are in milliseconds.
     */
    public interface PlayerFragmentListener {
        void onClickedPlayerLayout();
        void onFullScreened(boolean isFullScreen);
        void setVideoControl(boolean isPlaying);
        void setVideoTime(long currTime, long totalTime, boolean isSeekTime);
        void onVideoLoaded(String url);
        void onVideoLoadFail(String url);
        void onVideoEnded();
    }
}
