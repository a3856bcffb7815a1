// Stand-in for GSYVideoPlayer: a plain video player on android.media. A SurfaceView shows a MediaPlayer, with a cover
// image over it until playback starts, a title and back button on top, and a play button and full-screen button.
// A tap plays or pauses. Full screen shows a second player over the activity's content, continuing from the same
// position. The video plays straight from its URL; cacheWithPlay and cachePath are kept but nothing is cached.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class StandardGSYVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

    private ImageView coverImageView;
    private TextView titleTextView;
    private ImageView backButton;
    private ImageView startButton;
    private ImageView fullscreenButton;

    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private int pendingSeek;
    private int videoWidth;
    private int videoHeight;

    private String url;
    private boolean cacheWithPlay;
    private File cachePath;
    private Map<String, String> header;
    private String title;
    private boolean autoFullWithSize;
    private boolean releaseWhenLossAudio = true;
    private boolean showFullAnimation;

    /** Set on the full-screen copy: the player it came from, and the window state to restore. */
    private StandardGSYVideoPlayer smallPlayer;
    private int savedOrientation;
    private boolean hidActionBar;
    private boolean hidStatusBar;

    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS && releaseWhenLossAudio) {
            release();
        } else if (focusChange < 0) {
            pause();
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        coverImageView = new ImageView(context);
        coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int pad = dp(8);
        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(pad, pad, pad, pad);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        backButton.setVisibility(GONE);
        backButton.setOnClickListener(v -> exitFullscreen());
        top.addView(backButton);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setPadding(pad, 0, pad, 0);
        top.addView(titleTextView);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(v -> togglePlay());
        addView(startButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setPadding(pad, pad, pad, pad);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));

        setOnClickListener(v -> togglePlay());
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Sets the video without loading it; it loads on the first tap. */
    public boolean setUpLazy(String url, boolean cacheWithPlay, File cachePath, Map<String, String> header, String title) {
        if (url != null && !url.equals(this.url)) {
            release();
        }
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        this.cachePath = cachePath;
        this.header = header;
        this.title = title;
        titleTextView.setText(title);
        return true;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    protected ImageView getCoverImageView() {
        return coverImageView;
    }

    /** In full screen, turn sideways only for a video wider than it is tall (else always sideways). */
    public void setAutoFullWithSize(boolean autoFullWithSize) {
        this.autoFullWithSize = autoFullWithSize;
    }

    /** When another app takes the audio for good: release the player (true) or only pause (false). */
    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        this.releaseWhenLossAudio = releaseWhenLossAudio;
    }

    /** Fade the full-screen player in. */
    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    private void togglePlay() {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (mediaPlayer == null) {
            prepare();
        } else if (prepared) {
            if (mediaPlayer.isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    }

    private void prepare() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (pendingSeek > 0) {
                mp.seekTo(pendingSeek);
                pendingSeek = 0;
            }
            start();
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            if (smallPlayer != null) {
                applyFullOrientation();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            coverImageView.setVisibility(VISIBLE);
            startButton.setImageResource(android.R.drawable.ic_media_play);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onPlayError();
            return true;
        });
        try {
            if (url.startsWith("/")) {
                mediaPlayer.setDataSource(url);
            } else {
                mediaPlayer.setDataSource(getContext(), Uri.parse(url), header);
            }
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            onPlayError();
        }
    }

    private void onPlayError() {
        Toast.makeText(getContext(), "视频播放失败", Toast.LENGTH_SHORT).show();
        release();
    }

    private void start() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        mediaPlayer.start();
        coverImageView.setVisibility(GONE);
        startButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    private void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        startButton.setImageResource(android.R.drawable.ic_media_play);
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        coverImageView.setVisibility(VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Shows this video over the whole activity, in a new player of this class, from where it is now; actionBar and
     * statusBar say whether to hide those bars meanwhile. Back, or the player's back or full-screen button, returns.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = findActivity(context);
        if (activity == null) {
            return null;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        StandardGSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            full = new StandardGSYVideoPlayer(activity);
        }
        full.setUpLazy(url, cacheWithPlay, cachePath, header, title);
        full.autoFullWithSize = autoFullWithSize;
        full.releaseWhenLossAudio = releaseWhenLossAudio;
        full.videoWidth = videoWidth;
        full.videoHeight = videoHeight;
        full.coverImageView.setImageDrawable(coverImageView.getDrawable());
        full.backButton.setVisibility(VISIBLE);
        StandardGSYVideoPlayer fullPlayer = full;
        full.fullscreenButton.setOnClickListener(v -> fullPlayer.exitFullscreen());
        full.smallPlayer = this;

        // The copy does not take over this MediaPlayer: this player reads its position and play
        // state and then releases it, and the copy later builds its own MediaPlayer and seeks to
        // that position once prepared. GSYVideoPlayer instead shares one player through
        // GSYVideoManager, so it can enter full screen without loading the video again.
        boolean wasPlaying = mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        full.pendingSeek = mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
        release();

        full.savedOrientation = activity.getRequestedOrientation();
        if (actionBar) {
            ActionBar supportBar = activity instanceof AppCompatActivity
                    ? ((AppCompatActivity) activity).getSupportActionBar() : null;
            if (supportBar != null && supportBar.isShowing()) {
                supportBar.hide();
                full.hidActionBar = true;
            } else if (activity.getActionBar() != null && activity.getActionBar().isShowing()) {
                activity.getActionBar().hide();
                full.hidActionBar = true;
            }
        }
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            full.hidStatusBar = true;
        }
        content.addView(full, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        full.applyFullOrientation();
        full.setFocusableInTouchMode(true);
        full.requestFocus();
        if (showFullAnimation) {
            full.setAlpha(0f);
            full.animate().alpha(1f).setDuration(300).start();
        }
        if (wasPlaying) {
            full.prepare();
        }
        return full;
    }

    private void applyFullOrientation() {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        boolean portraitVideo = videoWidth > 0 && videoHeight > videoWidth;
        activity.setRequestedOrientation(autoFullWithSize && portraitVideo
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Closes the full-screen copy and hands the position back to the player it came from. */
    private void exitFullscreen() {
        if (smallPlayer == null) {
            return;
        }
        boolean wasPlaying = mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        int position = mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : pendingSeek;
        release();
        Activity activity = findActivity(getContext());
        if (activity != null) {
            activity.setRequestedOrientation(savedOrientation);
            if (hidStatusBar) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (hidActionBar) {
                ActionBar supportBar = activity instanceof AppCompatActivity
                        ? ((AppCompatActivity) activity).getSupportActionBar() : null;
                if (supportBar != null) {
                    supportBar.show();
                } else if (activity.getActionBar() != null) {
                    activity.getActionBar().show();
                }
            }
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        StandardGSYVideoPlayer small = smallPlayer;
        smallPlayer = null;
        small.pendingSeek = position;
        // Going back also re-prepares, on the small player, instead of handing back one shared
        // running player as GSYVideoPlayer does. A video that was paused comes back idle, with
        // only its position kept in pendingSeek until the next tap.
        if (wasPlaying) {
            small.prepare();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is caught here only while the full-screen view holds focus. With GSYVideoPlayer,
        // the activity passes back presses on from onBackPressed through
        // GSYVideoManager.backFromWindowFull.
        if (keyCode == KeyEvent.KEYCODE_BACK && smallPlayer != null) {
            exitFullscreen();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
