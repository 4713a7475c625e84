/*
 * Shows a GIF passed by file path in the "EXTRA_INDEX" intent extra, lets the user scrub, step or
 * play through its frames, and saves the frame on screen as an image under a folder in the public
 * Pictures directory. A main-thread Handler polls every 500 ms until the GifAnimationDrawable
 * reports it is decoded, and only then wires the seek bar and play button. Every frame change,
 * whether from playback, the step buttons or a drag, goes through SeekBar.setProgress, whose
 * listener updates mCurrentPosition, mCurrentDrawable, the image and the label. The playback loop
 * on a single-thread executor, the save thread and the main thread share mCurrentPosition,
 * mCurrentDrawable and isPlaying.
 */
package com.telrilio.video_to_jpg.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilio.video_to_jpg.R;
import com.telrilio.video_to_jpg.gif.GifAnimationDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TakePicturesFromGifActivity extends Activity implements View.OnClickListener {
    private String mPath;
    private ImageView mImage;
    private GifAnimationDrawable mImageGif;
    private File mRoot;
    private String mTrackTitle;
    private Handler mHandler;
    /**
     * isPlaying is written on the main thread and read by the playback loop on the executor
     * thread, so volatile makes a pause visible to the loop.
     */
    private volatile boolean isAnimationGif = true,  isPlaying = false;
    private ProgressBar mProgressBar;
    private ImageButton mSave, mPlay, mPrevButton, mNextButton;
    /**
     * Frame currently on screen, set on the main thread and read by the save thread; it stays null
     * until decoding finishes, which the save path reports with a toast.
     */
    private volatile Drawable mCurrentDrawable;
    private ExecutorService mExecutor;
    private SeekBar mSeekBar;
    private TextView mSecondFrom, mSecondTo;

    /**
     * Returns a BitmapDrawable's own bitmap when it has one; otherwise it draws the drawable onto
     * a new ARGB_8888 bitmap of its intrinsic size, so a 120x80 drawable yields a 120x80 bitmap.
     */
    public static Bitmap drawableToBitmap(final Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables without an intrinsic size report -1, and createBitmap rejects non-positive
        // sizes, so a 1x1 bitmap is used instead.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        final Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the drawable that was passed in, not of a copy.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which runs below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // The mkdirs result is not checked; if the folder cannot be created, the later
        // FileOutputStream throws and the save reports failure.
        mRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + File.separator + "All Images From GIF");
        if (!mRoot.exists()) {
            mRoot.mkdirs();
        }
        mPath = getIntent().getStringExtra("EXTRA_INDEX");
        // The extra must be non-null and hold a dot after the last slash, otherwise substring
        // throws; "/sdcard/a/cat.gif" gives "cat".
        mTrackTitle = mPath.substring(mPath.lastIndexOf("/") + 1, mPath.lastIndexOf("."));
        setContentView(R.layout.activity_take_picture_from_gif);
        mImage = (ImageView) findViewById(R.id.imageview);
        try {
            // On failure the activity finishes before the executor and listeners exist, which is
            // why onDestroy null-checks them.
            mImageGif = new GifAnimationDrawable(new File(mPath));
        } catch (Exception e) {
            Toast.makeText(this, R.string.msg_cannot_open_file, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            finish();
            return;
        }
        // One worker thread means a new playback loop queues behind an old one that is still
        // finishing its sleep, so two loops never advance frames at once.
        mExecutor = Executors.newSingleThreadExecutor();

        final Button closeButton = (Button) findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        mSave = (ImageButton) findViewById(R.id.menuSave);
        mPlay = (ImageButton) findViewById(R.id.menuPlay);

        mPrevButton = (ImageButton) findViewById(R.id.prevButton);
        mNextButton = (ImageButton) findViewById(R.id.nextButton);
        mPrevButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);

        mSecondFrom = (TextView)findViewById(R.id.secondFrom);
        mSecondTo = (TextView)findViewById(R.id.secondTo);


        // Saving stays disabled until the polling runnable sees the GIF decoded.
        mSave.setEnabled(false);

        mHandler.postDelayed(mRunnable, 500);

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context ctx = TakePicturesFromGifActivity.this;
                // Hiding the button blocks repeated taps while a save runs; both the success and
                // the failure paths show it again.
                mSave.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    private File imageFile;
                    private Bitmap mCurrentBitmap;
                    private String msg;

                    @Override
                    public void run() {
                        try {
                            if (mCurrentDrawable == null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ctx, R.string.msg_save_pictures,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            mCurrentBitmap = drawableToBitmap(mCurrentDrawable);
                            String extension = ".png";
                            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
                            // A static flag on BaseActivity chooses JPEG; otherwise the frame is
                            // saved as PNG.
                            if (BaseActivity.isSaveAsJpeg) {
                                extension = ".jpeg";
                                compressFormat = Bitmap.CompressFormat.JPEG;
                            }
                            // Appending the current time in milliseconds keeps repeated saves of
                            // one GIF apart, e.g. "cat_<millis>.png".
                            String fileName = mTrackTitle + "_" + System.currentTimeMillis();
                            imageFile = new File(mRoot, fileName + extension);
                            final OutputStream outStream = new FileOutputStream(imageFile);
                            try {
                                // Quality 100 is the highest JPEG setting; PNG is lossless and
                                // ignores it.
                                mCurrentBitmap.compress(compressFormat, 100, outStream);
                                outStream.flush();
                            } finally {
                                // Closing in finally releases the file even when compress throws,
                                // and that exception then reaches the catch below.
                                outStream.close();
                            }
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mSave.setVisibility(View.VISIBLE);
                                    if (imageFile.exists()) {
                                        Toast.makeText(ctx, R.string.msg_saved_pictures_success,
                                                Toast.LENGTH_SHORT).show();
                                        // RESULT_OK tells the caller that at least one frame was
                                        // saved.
                                        setResult(RESULT_OK);
                                        scanFile(imageFile);
                                    } else {
                                        Toast.makeText(ctx, R.string.msg_saved_pictures_fail,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } catch (final Exception e) {
                            e.printStackTrace();
                            // Kept in a field so the runnable posted to the main thread can read
                            // it.
                            msg = e.getLocalizedMessage();
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mSave.setVisibility(View.VISIBLE);
                                    mSave.setEnabled(true);
                                    if (!TextUtils.isEmpty(msg)) {
                                        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                                    }
                                    Toast.makeText(ctx, R.string.msg_saved_pictures_fail,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                }).start();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Clearing the flag makes the playback loop exit once its current sleep ends; shutdownNow
        // interrupts that sleep, so the loop finishes promptly.
        isPlaying = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        if (mImageGif != null && mImageGif.isRunning()) {
            mImageGif.stop();
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
        super.onDestroy();
    }

    // Polls until the GIF is decoded, then sets up the seek bar and playback controls
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Decoding status is checked on the main thread; until it is true, nothing below runs
            // and the controls stay inert.
            if (mImageGif.isDecoded()) {
                // The drawable's own animation is stopped because frames are shown one by one
                // through the seek bar instead.
                mImageGif.stop();
                mSave.setEnabled(true);
                mPlay.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                // mTotalFrames is the last frame index: a 10-frame GIF gives 9 as the seek bar
                // maximum and 10 as the label.
                mTotalFrames = mImageGif.getNumberOfFrames() - 1;
                mSecondTo.setText(String.valueOf(mTotalFrames + 1));
                mSeekBar.setMax(mTotalFrames);
                // Frame 0 is set by hand because setProgress(0) below may not call the listener
                // when progress is already 0.
                mCurrentDrawable = mImageGif.getFrame(0);
                mImage.setImageDrawable(mCurrentDrawable);
                mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only a user drag pauses playback; calls to setProgress from the loop or
                        // the step buttons arrive with fromUser false.
                        if (fromUser) {
                            isPlaying = false;
                            Log.i("onProgressChanged()", progress + "");
                        }
                        mCurrentPosition = progress;
                        mCurrentDrawable = mImageGif.getFrame(progress);
                        mImage.setImageDrawable(mCurrentDrawable);
                        // The label is 1-based while the seek bar position is 0-based.
                        mSecondFrom.setText(String.valueOf(progress + 1));
                    }
                });
                mSeekBar.setProgress(0);
                mPlay.setVisibility(View.VISIBLE);
                mPlay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isPlaying) {
                            mPlay.setImageResource(R.drawable.ic_menu_play);
                            isPlaying = false;
                        } else {
                            isPlaying = true;
                            mPlay.setImageResource(R.drawable.ic_gif_pause);
                            // Each play submits a new loop; a pause only clears the flag, so the
                            // old loop ends after its current sleep.
                            mExecutor.execute(mStart);
                        }
                    }
                });
                // Starts playback as soon as decoding finishes.
                mPlay.performClick();
            } else {
                mHandler.postDelayed(this, 500);
            }
        }
    };
    /**
     * mCurrentPosition is written on both the main thread and the playback thread, hence volatile.
     */
    private volatile int mCurrentPosition = 0, mTotalFrames;
    // Advances through the frames using each frame's delay while playing
    private Runnable mStart = new Runnable() {

        @Override
        public void run() {
            // Each pass shows the current frame on the main thread, then waits that frame's delay,
            // then advances while still playing. After mTotalFrames it wraps back to 0.
            while (isPlaying) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mSeekBar.setProgress(mCurrentPosition);
                    }
                });
                try {
                    // Waits for this frame's delay, in milliseconds as Thread.sleep takes it; an
                    // interrupt from shutdownNow ends the wait early.
                    Thread.sleep(mImageGif.getDelay(mCurrentPosition));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A pause, seek or step during the sleep has set the position already.
                if (isPlaying && ++mCurrentPosition > mTotalFrames) {
                    // With mTotalFrames 9, position 9 becomes 10, which exceeds 9, so playback
                    // wraps to frame 0.
                    mCurrentPosition = 0;
                }
            }
            isPlaying = false;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Restores the play icon on the main thread once the loop has ended.
                    mPlay.setImageResource(R.drawable.ic_menu_play);
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.prevButton:
                isPlaying = false;
                // Stepping back from 0 gives -1, which is clamped to 0.
                if(--mCurrentPosition <= 0) {
                    mCurrentPosition = 0;
                }
                // setProgress calls the seek bar listener, which shows the frame and updates the
                // label.
                mSeekBar.setProgress(mCurrentPosition);
                break;
            case R.id.nextButton:
                isPlaying = false;
                // Stepping forward past the last index stays on the last frame, e.g. 9 of 9.
                if (++mCurrentPosition > mTotalFrames) {
                    mCurrentPosition = mTotalFrames;
                }
                mSeekBar.setProgress(mCurrentPosition);
                break;
            default:
                break;
        }
    }

    /**
     * Makes the saved file visible to media apps: from KitKat on through MediaScannerConnection,
     * and before that by broadcasting ACTION_MEDIA_MOUNTED with the file URI, which apps may no
     * longer send on newer versions.
     */
    protected void scanFile(File f) {
        final String fileName = f.getAbsolutePath();
        final Context ctx = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(ctx, new String[]{fileName}, null, null);
        } else {
            final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + fileName));
            sendBroadcast(intent);
        }
    }
}
