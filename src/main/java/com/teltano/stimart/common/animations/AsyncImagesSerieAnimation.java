/*
 * Steps through a series of image ids on a background thread, handing each to an
 * AnimationInterface in turn. onPreExecute builds one AnimationSet and shows it through the
 * requester, and every progress update passes that same set back with the next id. Each id is
 * published, then the loop sleeps for one configured animation duration.
 */
package com.teltano.stimart.common.animations;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.AnimationSet;

import com.teltano.stimart.R;

public class AsyncImagesSerieAnimation extends AsyncTask<Void, Integer, Void> {

	private static final String TAG = "AsyncImagesSerieAnim";
	
	private AnimationInterface requester;
	private int[] imageIds;
	private AnimationSet animationSet;
	private int animDuration;
	
	public AsyncImagesSerieAnimation(Resources resources, AnimationInterface requester, int[] imageIds) {
		this.requester = requester;
		animDuration = resources.getInteger(R.integer.animation_duration);
		this.imageIds = imageIds;
	}
	
    @Override
    public void onPreExecute() {
    	animationSet = new AnimationSet(false);
        requester.showImage(animationSet);
    }

    @Override
    protected Void doInBackground(Void... params) {
	
    	for (int i = 0; i < imageIds.length; i++) {	
			if (i < imageIds.length) {
				Log.i(TAG, "image=" + i);
				publishProgress(imageIds[i]);
				try {
					// An interruption only prints the stack trace and the loop goes on, so every
					// id is still published.
					Thread.sleep(animDuration);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	    }
        return null;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
    	requester.onProgressUpdate(animationSet, values);
    }

    @Override
    public void onPostExecute(Void result) {
    	try {
    		requester.onAsyncAnimSuccess();
    	} catch (Exception e) {
    		requester.onAsyncAnimError(e);
    	}
    }

}
