/*
 * Records a short video with the back camera while the record button is held, then lets the user
 * replay it and either return it to the caller or discard it. The surface callback opens and
 * configures the camera and unlocks it once the preview starts, so startRecord can hand it to a
 * MediaRecorder. A Handler tick drives the progress ring and ends the recording when the ring
 * fills. stopRecord releases both recorder and camera and disables the button, so each screen
 * instance records once, and a thumbnail is made before submit and cancel appear. The release
 * flags track which of camera, recorder and player still need freeing in onDestroy.
 */
package com.zenrira.collectinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.util.FileUtil;
import com.tgcity.utils.ToastUtils;

import java.io.File;

import timber.log.Timber;

public class VideoRecord2Activity extends BaseActivity {

    /**
     * The chosen type is returned to the caller as the type extra and decides which file submit
     * and cancel delete.
     */
    public static final int TYPE_VIDEO = 0;
    private SurfaceView surfaceView;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private MediaRecorder mRecorder;

    private Button mBtnRecord;
    private Button mBtnPlay;
    private MediaPlayer mMediaPlayer;

    private Button mBtnCancle;

    private Button mBtnSubmit;

    private String path;
    private String dirPath;
    private String imgPath;
    private boolean mStartedFlag = false;
    private boolean mPlayFlag = false;
    /**
     * timer counts progress ticks from 0 to 100, and maxSec * 10 is the tick length in
     * milliseconds, so 100 ticks of 100 ms make the 10 second limit.
     */
    private int timer = 0;
    private int maxSec = 10;


    public static final int TYPE_IMAGE = 0x00001;

    /**
     * Each flag is true while its resource is held and not yet released, so onDestroy releases
     * each resource at most once.
     */
    private boolean cameraReleaseEnable = true;
    private boolean recorderReleaseEnable = false;
    private boolean playerReleaseEnable = false;

    private int mType = TYPE_VIDEO;
    private CircleProgressBar mProgress;
    private LinearLayout mLlRecordBtn;
    private Handler mHandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Example with maxSec = 10: a tick every 100 ms moves the ring one step, and the 100th
            // tick, about 10 seconds after the press, calls stopRecord instead of rescheduling.
            timer += 1;
            if (timer < 100) {
                mProgress.setProgress(timer);
                mHandler.postDelayed(this, maxSec * 10);
            } else {
                stopRecord();
            }
        }
    };
    /**
     * Both timestamps start at 0 through the chained assignment; startRecord sets startTime once
     * the recorder has started.
     */
    private Long startTime, stopTime = startTime = 0L;
    private ImageView ivBack;

    @Override
    protected void initView() {
        ivBack = findView(R.id.iv_back);
        surfaceView = findView(R.id.mSurfaceview);
        mBtnRecord = findView(R.id.mBtnRecord);
        mBtnPlay = findView(R.id.mBtnPlay);
        mBtnCancle = findView(R.id.mBtnCancle);
        mBtnSubmit = findView(R.id.mBtnSubmit);
        mLlRecordBtn = findView(R.id.mLlRecordBtn);
        mProgress = findView(R.id.mProgress);
    }

    @Override
    protected void initEvent() {
        ivBack.setOnClickListener(this);
        // Returning true consumes ACTION_DOWN, which is needed for this view to receive the
        // matching ACTION_UP that stops the recording.
        mBtnRecord.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startRecord();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                stopRecord();
            }
            return true;
        });
        mBtnPlay.setOnClickListener(this);
        mBtnCancle.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mMediaPlayer = new MediaPlayer();

        mSurfaceHolder = surfaceView.getHolder();// 取得holder
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // If the camera cannot be opened or configured, the exception closes the
                    // screen and mCamera may stay null.
                    mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                    // Rotated 90 degrees for a portrait preview; the recorder gets the same
                    // rotation as an orientation hint.
                    mCamera.setDisplayOrientation(90);
                    mCamera.setPreviewDisplay(surfaceHolder);
                    Camera.Parameters parameters = mCamera.getParameters();
                    // getPreviewSize reads the supported sizes from the camera opened just above,
                    // so it must run after Camera.open.
                    Pair<Integer, Integer> previewSize = getPreviewSize();
                    int width = previewSize.first == null ? 1920 : previewSize.first;
                    int height = previewSize.second == null ? 1080 : previewSize.second;
                    parameters.setPreviewSize(width, height);
                    parameters.setJpegQuality(100);
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

                    mCamera.setParameters(parameters);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    finish();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                // No camera could be opened: the screen is already closing.
                if (mCamera == null) {
                    return;
                }
                // Unlocking after the preview starts lets MediaRecorder.setCamera take the camera
                // in startRecord.
                mCamera.startPreview();
                mCamera.cancelAutoFocus();
                mCamera.unlock();
                cameraReleaseEnable = true;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stops pending progress ticks so the runnable does not run after the surface is
                // gone.
                mHandler.removeCallbacks(runnable);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.mBtnPlay:
                playRecord();
                break;
            case R.id.mBtnCancle:
                cancelRecord();
                break;
            case R.id.mBtnSubmit:
                submit();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops playback and finalises a recording in progress so the file is
        // closed.
        if (mPlayFlag) {
            stopPlay();
        }
        if (mStartedFlag) {
            stopRecord();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flags prevent a second release of resources already freed in stopRecord or
        // playRecord, and keep the player from being released before playback ever started.
        if (recorderReleaseEnable) {
            mRecorder.release();
        }
        if (cameraReleaseEnable && mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
        }
        if (playerReleaseEnable) {
            mMediaPlayer.release();
        }
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_video_record;
    }


    /**
     * 提交数据
     */
    private void submit() {
        // The returned extras are the video path, the thumbnail path (null if none could be made)
        // and the type.
        stopPlay();
        Intent mIntent = new Intent();
        mIntent.putExtra("path", path);
        mIntent.putExtra("imagePath", imgPath);
        mIntent.putExtra("type", mType);

        // For the image type only the thumbnail is kept, so the video file is deleted before
        // returning.
        if (mType == TYPE_IMAGE) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }

        // 设置结果，并进行传送
        this.setResult(RESULT_OK, mIntent);
        finish();
    }

    private void cancelRecord() {
        // Cancelling a video deletes the recorded file; otherwise the thumbnail file is deleted,
        // and the caller receives RESULT_CANCELED with no data.
        if (mType == TYPE_VIDEO) {

            stopPlay();

            File file = new File(path);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        } else {
            File file = new File(imgPath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        this.setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 关闭播放预览
     */
    private void stopPlay() {
        // Stops playback only if it is running, so it is harmless to call before anything has
        // played.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    /**
     * 开始
     */
    private void startRecord() {

        try {

            // timer is reset on every press, but the flag stops a second recorder from starting
            // while one is already running.
            timer = 0;
            if (!mStartedFlag) {
                mStartedFlag = true;
                mBtnSubmit.setVisibility(View.GONE);
                mBtnCancle.setVisibility(View.GONE);
                mBtnPlay.setVisibility(View.INVISIBLE);
                mLlRecordBtn.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.VISIBLE);
                //当保持10秒按住时，就会执行定时，就会停止录制
                mHandler.postDelayed(runnable, maxSec * 10);
                recorderReleaseEnable = true;
                mRecorder = new MediaRecorder();
                mRecorder.reset();

                mRecorder.setCamera(mCamera);
                mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

//                MediaRecorder对象的调用顺序为：
                //setAudioSource/setVideoSource
                //setOutputFormat
                //setAudioEncoder/setVideoEncoder
                //setOutputFile
                //prepare
                //start
                //stop
                //reset
                //release


                mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

                // 640x480 at 30 fps and a 3072 * 1024 bit/s bit rate; the 30 second maximum
                // duration is never reached because the 10 second timer stops the recording first.
                mRecorder.setVideoSize(640, 480);
                mRecorder.setVideoFrameRate(30);
                mRecorder.setVideoEncodingBitRate(3072 * 1024);
                mRecorder.setOrientationHint(90);
                mRecorder.setMaxDuration(30 * 1000);

                //设置视频保存路径
                path = FileUtil.getVideoSavedPath(this.getApplicationContext());

                File file = new File(path);

                if (!file.exists()) {
                    file.mkdirs();
                }

                dirPath = file.getAbsolutePath();

                path = dirPath + File.separator + FileUtil.generateFilename("mp4");
                mRecorder.setOutputFile(path);
                mRecorder.prepare();
                mRecorder.start();
                startTime = System.currentTimeMillis();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The recording did not start: the timer and flag are undone and the recorder is
            // released, so the press can be tried again or the screen left.
            mHandler.removeCallbacks(runnable);
            mStartedFlag = false;
            mLlRecordBtn.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.INVISIBLE);
            if (recorderReleaseEnable && mRecorder != null) {
                mRecorder.release();
                recorderReleaseEnable = false;
            }
        }
    }

    /**
     * 结束
     */
    private void stopRecord() {
        try {
            if (mStartedFlag) {
                mStartedFlag = false;
                // Once the camera is released below it cannot be reused, so the record button is
                // disabled for the rest of this screen.
                mBtnRecord.setEnabled(false);
                mBtnRecord.setClickable(false);
                mLlRecordBtn.setVisibility(View.INVISIBLE);
                mProgress.setVisibility(View.INVISIBLE);

                mHandler.removeCallbacks(runnable);
                stopTime = System.currentTimeMillis();
                // Example: released after 400 ms, the thread sleeps the remaining 700 ms so at
                // least 1100 ms pass between start and stop, and a too-short toast is shown.
                if (stopTime - startTime < 1100) {
                    Thread.sleep(startTime + 1100 - stopTime);
                    ToastUtils.showShortToast(this.getApplicationContext(), "录制时间太短");
                }
                // Recorder first, then the camera is locked back from the recorder, its preview
                // stopped and the camera released, with both flags cleared so nothing releases
                // them again.
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
                recorderReleaseEnable = false;

                mCamera.lock();            // 锁定相机
                mCamera.stopPreview();    // 关闭预览
                mCamera.release();        // 释放资源
                cameraReleaseEnable = false;

                mBtnPlay.setVisibility(View.VISIBLE);

                // Submit and cancel appear only after the thumbnail callback has set imgPath (null
                // when no thumbnail could be made).
                FileUtil.getImageForVideo(path, file -> {
                    imgPath = file == null ? null : file.getAbsolutePath();
                    mBtnSubmit.setVisibility(View.VISIBLE);
                    mBtnCancle.setVisibility(View.VISIBLE);
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 播放开始
     */
    private void playRecord() {

        // The camera is still held if playback comes before any recording ended, so it is freed
        // here to leave the surface for the player.
        if (cameraReleaseEnable) {
            Timber.i("回收摄像头资源");
            mCamera.lock();            // 锁定相机
            mCamera.stopPreview();    // 关闭预览
            mCamera.release();        // 释放资源
            cameraReleaseEnable = false;
        }

        playerReleaseEnable = true;
        mPlayFlag = true;
        mBtnPlay.setVisibility(View.INVISIBLE);
        try {
            // The old player is released and replaced by one created for the recorded file, drawn
            // on the same surface holder as the camera preview.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(this, Uri.parse(path));
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            // The play button is hidden during playback and shown again when the clip ends,
            // allowing a replay.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mBtnPlay.setVisibility(View.VISIBLE);
                }
            });
            mMediaPlayer.prepare();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mMediaPlayer.start();
    }

    /**
     * 在支持的预览尺寸中选出与屏幕尺寸（宽高互换后）差值之和最小的一个，完全一致时直接选用
     *
     * @return 最接近的预览尺寸
     */
    private Pair<Integer, Integer> getPreviewSize() {
        WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        // The display width and height are the screen size in pixels, used for the comparison
        // below.
        point.set(display.getWidth(), display.getHeight());

        int delta = Integer.MAX_VALUE;
        int bestWidth = 1920;
        int bestHeight = 1080;

        for (Camera.Size size : mCamera.getParameters().getSupportedPreviewSizes()) {
            // Camera sizes are landscape while the preview is rotated, so width is compared with
            // the screen height and height with the screen width. Example: on a 1080x2160 screen a
            // 1920x1080 size scores |1920-2160| + |1080-1080| = 240, while 2160x1080 scores 0 and
            // ends the search.
            int curDelta = StrictMath.abs(size.width - point.y) + StrictMath.abs(size.height - point.x);
            if (curDelta == 0) {
                bestWidth = size.width;
                bestHeight = size.height;
                break;
            }
            if (curDelta < delta) {
                bestWidth = size.width;
                bestHeight = size.height;
                delta = curDelta;
            }
        }
        return new Pair<>(bestWidth, bestHeight);
    }


}
