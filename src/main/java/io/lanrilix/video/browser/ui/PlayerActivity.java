package io.lanrilix.video.browser.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.data.PlaylistVideoItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.fragment.PlayerFragment;
import io.lanrilix.video.browser.ui.fragment.PlaylistAddFragment;
import io.lanrilix.video.browser.ui.fragment.PlaylistFragment;

import java.util.ArrayList;

/**
 * Plays the videos it is started with: the player on top, the playlist panel below it and the
 * "save to playlist" sheet over both. VIDEO_ITEMS holds the tapped video first, then the related
 * ones; VIDEO_TYPE is PlaylistFragment.TYPE_VIDEO or TYPE_LIVE.
 */
public class PlayerActivity extends BaseActivity {

    FrameLayout playerLayout;
    FrameLayout listLayout;
    FrameLayout playlistLayout;
    int playerHeight;

    PlayerFragment playerFragment;
    PlaylistFragment playlistFragment;
    PlaylistAddFragment playlistAddFragment;

    ArrayList<TodayVideosItem> list;
    int videoType = PlaylistFragment.TYPE_VIDEO;
    boolean isFullScreen = false;
    boolean isStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts in portrait; only setFullScreen turns the screen to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_player);

        if (getIntent() != null) {
            // The extra has to hold an ArrayList of TodayVideosItem; the cast is unchecked.
            list = (ArrayList<TodayVideosItem>) getIntent().getSerializableExtra("VIDEO_ITEMS");
            videoType = getIntent().getIntExtra("VIDEO_TYPE", PlaylistFragment.TYPE_VIDEO);
        }

        // Without a video there is nothing to play.
        if (list == null || list.isEmpty()) {
            finish();
            return;
        }

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragments have their views from here on, so the list goes to them on the first
        // start only: the panel lists it and the player loads the tapped video once it is ready.
        if (!isStarted && playlistFragment != null) {
            // Set before the calls, so a later start, such as a return from the background, never
            // restarts the first video.
            isStarted = true;
            playlistFragment.refreshList(list);
            playlistFragment.setType(videoType);
            // The list holds at least one item here: onCreate finishes early on an empty list, and
            // then playlistFragment stays null and this block is skipped.
            playerFragment.startPlay(list.get(0).getVideoId());
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves full screen first, and the player goes on from where the panel last showed
        // the playing video.
        if (isFullScreen) {
            // The layout goes back to portrait before the player is told where to resume.
            setFullScreen(false);
            if (playerFragment != null && playlistFragment != null)
                playerFragment.onCloseFullscreen(playlistFragment.getCurVideoId(), playlistFragment.getCurSeek());
            return;
        }

        // True from isBackPressed lets the activity close; false means the player took the back
        // press itself.
        if (playerFragment == null || playerFragment.isBackPressed()) {
            super.onBackPressed();
        }
    }

    PlayerFragment.PlayerFragmentListener playerFragmentListener = new PlayerFragment.PlayerFragmentListener() {

        @Override
        public void setVideoTime(long current, long duration, boolean refreshSeekbar) {
            if (playlistFragment != null) playlistFragment.setVideoTime(current, duration, refreshSeekbar);
        }

        @Override
        public void setVideoControl(boolean playing) {
            if (playlistFragment != null) playlistFragment.setVideoControl(playing);
        }

        // The panel shows the loaded video and stores it in the watch history.
        @Override
        public void onVideoLoaded(String videoId) {
            // Playback starts before the panel is told, so the panel marks a video that is already
            // playing.
            if (playerFragment != null) playerFragment.playVideo();

            if (playlistFragment != null) playlistFragment.loaded(videoId);
        }

        @Override
        public void onVideoLoadFail(String videoId) {
            if (playlistFragment != null) {
                // Confirming the dialog drops the video and plays the next one.
                if (playlistFragment.loadFailed(videoId)) {
                    MessageDialog dialog = MessageDialog.newInstance(MessageDialog.TAG);
                    dialog.setMessage(r.s(R.string.message_not_playable));
                    dialog.setPositiveListener((dial, tag) -> {
                        if (playlistFragment != null) playlistFragment.deletePlayNext();
                    });
                    dialog.setPositiveLabel(r.s(R.string.ok));
                    sdf(dialog);
                }
            }
        }

        // The repeat mode picks the next video; an empty id stops playback.
        @Override
        public void onVideoEnded() {
            if (playlistFragment != null && playerFragment != null) {
                String nextVideoId = playlistFragment.getNextVideoId();
                if (!TextUtils.isEmpty(nextVideoId)) {
                    playerFragment.startPlay(nextVideoId);
                }
            }
        }

        // Reported only in full screen: a tap on the player leaves it.
        @Override
        public void onClickedPlayerLayout() {
            if (playerFragment != null)
                playerFragment.setOnFullscreenButtonClicked();
        }

        // The player pauses as it enters full screen, so playback is resumed there.
        @Override
        public void onFullScreened(boolean fullScreened) {
            setFullScreen(fullScreened);
            if (fullScreened && playerFragment != null)
                playerFragment.playVideo();
        }
    };

    PlaylistFragment.PlaylistFragmentListener playlistFragmentListener = new PlaylistFragment.PlaylistFragmentListener() {

        @Override
        public void onChangedVideo(String videoId) {
            // A pick in the panel loads that video in the player.
            if (playerFragment != null) playerFragment.startPlay(videoId);
        }

        @Override
        public void onPlayButtonClicked() {
            if (playerFragment != null) playerFragment.onPlayButtonClicked();
        }

        @Override
        public void onPrevButtonClicked(String videoId) {
            if (playerFragment != null) playerFragment.startPlay(videoId);
        }

        @Override
        public void onNextButtonClicked(String videoId) {
            if (playerFragment != null) playerFragment.startPlay(videoId);
        }

        @Override
        public void onSeekMoved(int seekTo) {
            if (playerFragment != null) playerFragment.onSeekMoved(seekTo);
        }

        // There is no smaller player here: leaving the screen takes its place.
        @Override
        public void onMiniButtonClick() {
            finish();
        }

        @Override
        public void onFullScreenButtonClicked() {
            if (playerFragment != null) playerFragment.setOnFullscreenButtonClicked();
        }

        @Override
        public void onAddedFavoriteVideo() { }

        @Override
        public void onAddedChannel() { }

        @Override
        public void onChangedPlaylist(ArrayList<String> videoIds) { }

        // The user leaves for the promoted app or its store page.
        @Override
        public void onClickedAd() {
            if (playerFragment != null) playerFragment.pauseVideo();
        }

        @Override
        public void onAddPlaylistButtonClicked(PlaylistVideoItem item) {
            // The sheet is made visible before it is filled; closeAddPlaylist hides it again.
            playlistLayout.setVisibility(View.VISIBLE);
            playlistAddFragment.openAddPlaylist(item);
        }

        @Override
        public boolean isPlaying() {
            // Always reports not playing to the panel.
            return false;
        }
    };

    PlaylistAddFragment.PlaylistAddFragmentListener playlistAddFragmentListener = new PlaylistAddFragment.PlaylistAddFragmentListener() {
        @Override
        public void closeAddPlaylist() {
            playlistLayout.setVisibility(View.GONE);
        }
    };

    private void initView() {
        playerLayout = fv(R.id.layout_player_fullscreen);
        // The layout's height before any full screen, kept as the value setFullScreen restores.
        playerHeight = playerLayout.getLayoutParams().height;
        listLayout = fv(R.id.layout_list);
        playlistLayout = fv(R.id.layout_playlist);
        playlistLayout.setVisibility(View.GONE);

        playerFragment = new PlayerFragment();
        playerFragment.setListener(playerFragmentListener);
        playlistFragment = new PlaylistFragment();
        playlistFragment.setListener(playlistFragmentListener);
        playlistAddFragment = new PlaylistAddFragment();
        playlistAddFragment.setListener(playlistAddFragmentListener);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each container holds one fragment. replace makes sure no earlier fragment is left under
        // the new one.
        transaction.replace(R.id.layout_player_fullscreen, playerFragment);
        transaction.replace(R.id.layout_list, playlistFragment);
        transaction.replace(R.id.layout_playlist, playlistAddFragment);
        // The commit runs later, so the fragments have no views yet; the list is handed over in
        // onStart for that reason.
        transaction.commit();
    }

    /**
     * Full screen turns the screen to landscape, lets the player take the whole screen and hides
     * the panel; leaving it restores the portrait layout.
     */
    private void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ViewGroup.LayoutParams params = playerLayout.getLayoutParams();
        // MATCH_PARENT lets the player fill the screen; the saved height brings back the portrait
        // size.
        params.height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : playerHeight;
        playerLayout.setLayoutParams(params);
        listLayout.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
    }
}
