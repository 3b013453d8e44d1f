package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs runInBackground() on a thread of its own, then hands its result to onComplete() on the
 * main thread.
 */
public abstract class BackgroundTask {
	protected abstract Object runInBackground();

	protected abstract void onComplete(Object result);

	public void start() {
		final Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result = runInBackground();
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						onComplete(result);
					}
				});
			}
		}).start();
	}
}
