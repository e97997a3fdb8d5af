/*
 * Plays a GIF on an ImageView by decoding it into frames with CommonUtil.getGif, from either a
 * file path or a raw resource, and handing those frames to PlayGifTask. The task reposts itself on
 * the view's message queue and shows one frame per run until stopGif removes the callback and
 * frees the frames. startGif and stopGif both check the task's running flag, so repeated calls
 * have no extra effect.
 */
package com.velrotro.mizone.view;

import android.content.Context;
import android.widget.ImageView;

import com.velrotro.mizone.util.CommonUtil;
import com.velrotro.mizone.util.GifHelper.GifFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 播放GIF动画的引擎.
 * 
 */

public class GifeView {

    /**
     * Added to each frame's own delay, so every frame stays on screen 200 ms longer than its delay
     * value.
     */
    private static final int Delayt_Time = 200;
    /** 播放GIF的task **/
    private PlayGifTask mGifTask;

    public GifeView(Context context, ImageView mHiddenView,
            String gifPathString) {
        File gifFile = new File(gifPathString);
        // If the file cannot be opened, the error is printed and null is passed on to
        // CommonUtil.getGif.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(gifFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        GifFrame[] gifFrames = CommonUtil.getGif(fis);
        mGifTask = new PlayGifTask(mHiddenView, gifFrames);

    }

    /**
     * gifResId is a raw resource id, not a file path.
     */
    public GifeView(Context context, ImageView mHiddenView, int gifResId) {
        InputStream input = context.getResources().openRawResource(gifResId);
        GifFrame[] gifFrames = CommonUtil.getGif(input);
        mGifTask = new PlayGifTask(mHiddenView, gifFrames);
    }

    /**
     * 开始播放动画.
     */
    public void startGif() {
        if (mGifTask != null && !isGifRunning()) {
            mGifTask.start();
        }
    }

    public void stopGif() {
        if (mGifTask != null && isGifRunning()) {
            mGifTask.stop();
        }
    }

    public boolean isGifRunning() {
        boolean result = false;
        if (mGifTask != null) {
            result = mGifTask.isRunning;
        }
        return result;
    }

    /**
     * 运行动画的Task.
     * 
     */
    private static class PlayGifTask implements Runnable {
        int frameIndex = 0;
        ImageView imageView;
        // 当前是否在执行Runnable.
        private boolean isRunning;
        GifFrame[] frames;

        public PlayGifTask(ImageView mHiddenView, GifFrame[] gifFrames) {
            imageView = mHiddenView;
            frames = gifFrames;
        }

        @Override
        public void run() {
            try {
                // A recycled bitmap is skipped, but its frame's delay still counts. The index is
                // read for the delay before it is incremented and then wrapped, so with 3 frames
                // it runs 0, 1, 2, 0. An exception stops the animation, because nothing is
                // reposted.
                if (!frames[frameIndex].image.isRecycled()) {
                    imageView.setImageBitmap(frames[frameIndex].image);
                }
                imageView.postDelayed(this, Delayt_Time
                        + frames[frameIndex++].delay);
                frameIndex %= frames.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void start() {
            // The flag prevents a second post, which would start a parallel chain of reposts and
            // play frames at double rate.
            if (!isRunning) {
                imageView.post(this);
                isRunning = true;
            }
        }

        /**
         * Clears the view's image, frees the bitmaps and drops the view and frame references. After
         * this the task cannot be started again.
         */
        public void stop() {
            if (isRunning) {
                isRunning = false;
                if (imageView != null) {
                    imageView.removeCallbacks(this);
                    imageView.setImageDrawable(null);
                }
                imageView = null;
                if (frames != null) {
                    for (GifFrame frame : frames) {
                        if (frame.image != null && !frame.image.isRecycled()) {
                            frame.image.recycle();
                            frame.image = null;
                        }
                    }
                    frames = null;
                }
            }
        }

        /**
         * Calls each GifFrame's own recycle, unlike stop, which recycles the bitmaps directly and
         * drops the arrays.
         */
        public void recycle() {
            if (frames != null && frames.length > 0) {
                for (int i = 0; i < frames.length; i++) {
                    frames[i].recycle();
                }
            }
        }
    }

    /**
     * Leaves mGifTask null, so start, stop and recycle do nothing.
     */
    public GifeView() {
    }

    /**
     * 释放资源
     */
    public void recycle() {
        if (mGifTask != null) {
            mGifTask.recycle();
            // Requests a garbage collection after the frames are freed.
            System.gc();
        }
    }
}
