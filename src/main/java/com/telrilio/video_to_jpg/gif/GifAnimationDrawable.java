package com.telrilio.video_to_jpg.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The frames of a GIF file with their delays. The header is read in the constructor; the frames
 * are decoded on a thread of their own, and isDecoded() turns true once all of them are added.
 */
public class GifAnimationDrawable extends AnimationDrawable {

	private volatile boolean mDecoded = false;

	public GifAnimationDrawable(File file) throws IOException {
		final StandardGifDecoder decoder = new StandardGifDecoder(new Bitmaps());
		InputStream in = new FileInputStream(file);
		try {
			if (decoder.read(in, (int) file.length()) != GifDecoder.STATUS_OK
					|| decoder.getFrameCount() < 1)
				throw new IOException("Not a GIF: " + file);
		} finally {
			in.close();
		}
		setOneShot(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < decoder.getFrameCount(); i++) {
					decoder.advance();
					addFrame(new BitmapDrawable(Resources.getSystem(), decoder.getNextFrame()),
							decoder.getNextDelay());
				}
				mDecoded = true;
			}
		}).start();
	}

	public boolean isDecoded() {
		return mDecoded;
	}

	/** The delay of frame i in milliseconds. */
	public int getDelay(int i) {
		return getDuration(i);
	}

	/** Gives every frame a bitmap of its own, so that each added frame keeps its picture. */
	private static class Bitmaps implements GifDecoder.BitmapProvider {

		@Override
		public Bitmap obtain(int width, int height, Bitmap.Config config) {
			return Bitmap.createBitmap(width, height, config);
		}

		@Override
		public void release(Bitmap bitmap) {
		}

		@Override
		public byte[] obtainByteArray(int size) {
			return new byte[size];
		}

		@Override
		public void release(byte[] bytes) {
		}

		@Override
		public int[] obtainIntArray(int size) {
			return new int[size];
		}

		@Override
		public void release(int[] array) {
		}
	}
}
