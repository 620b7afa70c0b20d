/*
 * An ImageView that plays a frame animation for a weather type by decoding one drawable resource
 * per frame on a background thread and posting each bitmap to the UI thread. setImagePath picks
 * the frame list, resets the counters and shows the first frame, and it must come before
 * startAnimation, which starts nothing until a valid type is set. The worker loop, setImagePath
 * and stopAnimation share animating, animThread, frame and currentBitmap. Only the thread stored
 * in animThread keeps looping, so a thread started earlier exits at its next check.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mitazo.ar.R;
import com.albeno.ar.util.WeatherImageUtil;
import com.albeno.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NSGifView extends ImageView implements Runnable {
	
	/**
	 * Capacities match the frame counts that run hard-codes as 21, 27 and 25; changing the number
	 * of frames in a list requires changing those constants too.
	 */
	static List rainFrames = new ArrayList<Integer>(21);
	static List sunFrames = new ArrayList<Integer>(27);
	static List snowFrames = new ArrayList<Integer>(25);
    static {
    	rainFrames.add(R.drawable.anim_rain01); 
    	rainFrames.add(R.drawable.anim_rain02); 
    	rainFrames.add(R.drawable.anim_rain03); 
    	rainFrames.add(R.drawable.anim_rain04); 
    	rainFrames.add(R.drawable.anim_rain05); 
    	rainFrames.add(R.drawable.anim_rain06); 
    	rainFrames.add(R.drawable.anim_rain07); 
		rainFrames.add(R.drawable.anim_rain08); 
		rainFrames.add(R.drawable.anim_rain09); 
		rainFrames.add(R.drawable.anim_rain10);
		rainFrames.add(R.drawable.anim_rain11);
		rainFrames.add(R.drawable.anim_rain12);
		rainFrames.add(R.drawable.anim_rain13); 
		rainFrames.add(R.drawable.anim_rain14); 
		rainFrames.add(R.drawable.anim_rain15);
		rainFrames.add(R.drawable.anim_rain16);
		rainFrames.add(R.drawable.anim_rain17);
		rainFrames.add(R.drawable.anim_rain18);
		rainFrames.add(R.drawable.anim_rain19);
		rainFrames.add(R.drawable.anim_rain20);
		rainFrames.add(R.drawable.anim_rain21);
		
		sunFrames.add(R.drawable.anim_sun01);
		sunFrames.add(R.drawable.anim_sun02);
		sunFrames.add(R.drawable.anim_sun03);
		sunFrames.add(R.drawable.anim_sun04);
		sunFrames.add(R.drawable.anim_sun05);
		sunFrames.add(R.drawable.anim_sun06);
		sunFrames.add(R.drawable.anim_sun07);
		sunFrames.add(R.drawable.anim_sun08);
		sunFrames.add(R.drawable.anim_sun09);
		sunFrames.add(R.drawable.anim_sun10);
		sunFrames.add(R.drawable.anim_sun11);
		sunFrames.add(R.drawable.anim_sun12);
		sunFrames.add(R.drawable.anim_sun13);
		sunFrames.add(R.drawable.anim_sun14);
		sunFrames.add(R.drawable.anim_sun15);
		sunFrames.add(R.drawable.anim_sun16);
		sunFrames.add(R.drawable.anim_sun17);
		sunFrames.add(R.drawable.anim_sun18);
		sunFrames.add(R.drawable.anim_sun19);
		sunFrames.add(R.drawable.anim_sun20);
		sunFrames.add(R.drawable.anim_sun21);
		sunFrames.add(R.drawable.anim_sun22);
		sunFrames.add(R.drawable.anim_sun23);
		sunFrames.add(R.drawable.anim_sun24);
		sunFrames.add(R.drawable.anim_sun25);
		sunFrames.add(R.drawable.anim_sun26);
		sunFrames.add(R.drawable.anim_sun27);
		
		// Snow frames are numbered 10 to 34, so index 0 is anim_snow10 and the list holds 25
		// entries.
		snowFrames.add(R.drawable.anim_snow10);
		snowFrames.add(R.drawable.anim_snow11);
		snowFrames.add(R.drawable.anim_snow12);
		snowFrames.add(R.drawable.anim_snow13);
		snowFrames.add(R.drawable.anim_snow14);
		snowFrames.add(R.drawable.anim_snow15);
		snowFrames.add(R.drawable.anim_snow16);
		snowFrames.add(R.drawable.anim_snow17);
		snowFrames.add(R.drawable.anim_snow18);
		snowFrames.add(R.drawable.anim_snow19);
		snowFrames.add(R.drawable.anim_snow20);
		snowFrames.add(R.drawable.anim_snow21);
		snowFrames.add(R.drawable.anim_snow22);
		snowFrames.add(R.drawable.anim_snow23);
		snowFrames.add(R.drawable.anim_snow24);
		snowFrames.add(R.drawable.anim_snow25);
		snowFrames.add(R.drawable.anim_snow26);
		snowFrames.add(R.drawable.anim_snow27);
		snowFrames.add(R.drawable.anim_snow28);
		snowFrames.add(R.drawable.anim_snow29);
		snowFrames.add(R.drawable.anim_snow30);
		snowFrames.add(R.drawable.anim_snow31);
		snowFrames.add(R.drawable.anim_snow32);
		snowFrames.add(R.drawable.anim_snow33);
		snowFrames.add(R.drawable.anim_snow34);
    }
    
    /**
     * Written by whichever thread decodes a frame and read on the UI thread by redrawTask.
     */
    private Bitmap currentBitmap;
    /**
     * Cleared by stopAnimation and setImagePath; the worker checks it before decoding and again
     * after each sleep.
     */
    private boolean animating = false;
    /**
     * Identifies the one worker allowed to run; a thread whose reference no longer matches returns
     * at its next check.
     */
    private volatile Thread animThread = null;
    private boolean weatherValid = false;
    private Runnable redrawTask = null;
	/**
	 * frame counts toward the next frame to show, while frameIndex is the list index actually
	 * decoded.
	 */
	private int frame = 0;
	private int frameIndex = 0;
	private WeatherImageUtil.HomeWeatherType weatherType = null;
    
	public NSGifView(Context context) {
		super(context);
		
		this.createRedrawTask();
	}
	
	public NSGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.createRedrawTask();
	}
	
	/**
	 * Created once per view and reused for every post, so posting allocates nothing per frame.
	 */
	private void createRedrawTask() {
		this.redrawTask = new Runnable() {
			
			@Override
			public void run() {
				setImageBitmap(currentBitmap);
				invalidate();
			}
		};
	}
	
	public void setImagePath(WeatherImageUtil.HomeWeatherType weatherType) {
		Logger.LOGD("NSGifView setImagePath set:" + weatherType);
		// Enum identity check: re-setting the current valid type returns early and leaves a
		// running animation untouched.
		if (this.weatherType == weatherType && this.weatherValid) {
			Logger.LOGD("NSGifView setImagePath has set:" + weatherType);
			return ;
		}
		
		this.weatherType = weatherType;
		this.frame = 0;
		this.frameIndex = 0;
		// Clearing the flag stops the worker after its current frame; the caller must call
		// startAnimation again to resume with the new type.
		if (this.animating) {
			this.animating = false;
		}
		
		InputStream is = null;
		// A null weatherType throws NullPointerException here, since a switch on an enum needs its
		// ordinal.
		switch (this.weatherType) {
		case RAIN:
			this.weatherValid = true;
			
			is = this.getResources().openRawResource((Integer) rainFrames.get(0));
			break;
		case SNOW:
			this.weatherValid = true;
			
			is = this.getResources().openRawResource((Integer) snowFrames.get(0));
			break;
		case SUNNY:
			this.weatherValid = true;
			
			is = this.getResources().openRawResource((Integer) sunFrames.get(0));
			break;
		// Any other type leaves the previous bitmap on screen and keeps weatherValid false, so
		// startAnimation will do nothing.
		default:
			this.weatherValid = false;
			break;
		}
		if (!this.weatherValid) {
			Logger.LOGW("NSGifView setImagePath weather type is invalid: " + this.weatherType);
			return ;
		}
		
		final BitmapFactory.Options opts = new BitmapFactory.Options( );
		opts.inJustDecodeBounds = false;
		// With inJustDecodeBounds false the full pixel data is decoded, not just the dimensions.
		currentBitmap = BitmapFactory.decodeStream(is, null, opts);
		
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setImageBitmap(currentBitmap);
	}
    
	public void startAnimation() {
		// Both conditions are needed: one prevents a second worker while one runs, the other
		// blocks starting before a valid type is set.
		if (!animating && this.weatherValid) {
			animating = true;
			Thread t = new Thread(this);
			animThread = t;
			t.start();
		}
	}
	
	/**
	 * Only clears the flag; the worker finishes its current frame and sleep, then returns at the
	 * check after the sleep.
	 */
	public void stopAnimation() {
		animating = false;
	}
	
	public boolean isAnimating() {
		return animating;
	}

	public void run() {
		while (animating && this.weatherValid && Thread.currentThread() == animThread) {
			InputStream is = null;
			switch (this.weatherType) {
			case RAIN:
				// Rain trace: at frame 20, frameIndex is 20, frame+1 equals 21 so frame becomes -1
				// and then 0, cycling indices 0 to 20.
				this.frameIndex = this.frame % 21;
				if (this.frame + 1 == 21) {
					this.frame = -1;
				}
				this.frame += 1;
				is = this.getResources().openRawResource((Integer) rainFrames.get(this.frameIndex));
				break;
			case SNOW:
				this.frameIndex = this.frame % 25;
				if (this.frame + 1 == 25) {
					this.frame = -1;
				}
				this.frame += 1;
				is = this.getResources().openRawResource((Integer) snowFrames.get(this.frameIndex));
				break;
			case SUNNY:
				// Sunny trace: at frame 26, index 26 is shown and frame becomes 27; the next pass
				// shows index 26 again and resets frame to 0, then index 0 follows.
				if (this.frame >= 27) {
					this.frame = 0;
					this.frameIndex = 26;
				}
				else {
					this.frameIndex = this.frame % 27;
					this.frame += 1;
				}
				is = this.getResources().openRawResource((Integer) sunFrames.get(this.frameIndex));
				break;
			// Any other type makes the worker log and return without drawing.
			default:
				this.weatherValid = false;
				break;
			}
			
			if (!this.weatherValid) {
				Logger.LOGW("NSGifView run weather type invalid.");
				return ;
			}
			
			final BitmapFactory.Options opts = new BitmapFactory.Options( );
			opts.inJustDecodeBounds = false;
			// Decoding runs on the worker thread; only setting the bitmap is handed to the UI
			// thread.
			currentBitmap = BitmapFactory.decodeStream(is, null, opts);
			
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The posted task shows whatever currentBitmap holds when it runs, which may already
			// be a later frame.
			this.post(redrawTask);
			try {
				// About 100 ms per frame plus decode time, so a 21-frame rain cycle takes at least
				// 2.1 seconds.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Rechecked after the sleep so a stop or restart during the pause does not decode
			// another frame.
			if (!animating || Thread.currentThread() != animThread) {
				return ;
			}
		}
		Logger.LOGW("NSGifView run no animating or weather type invalid.");
	}
}
