/*
 * Sets up process-wide services once, when the app starts: a Volley request queue handed out
 * through the static getQueue, and the configuration of the ImageLoader singleton that the
 * adapters use to load pictures.
 */
package com.example.application;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MyApplication extends Application {
	static RequestQueue queue;

	@Override
	public void onCreate() {
		super.onCreate();
		queue = Volley.newRequestQueue(getApplicationContext());

		// Decoded images are cached in memory at up to 1024x1024, loader threads run below normal
		// priority, only one size per image stays in memory, disk files are named by an MD5 of the
		// URI, and LIFO order loads the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCacheExtraOptions(1024, 1024)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Returns null if called before onCreate has run.
	 */
	public static RequestQueue getQueue() {
		return queue;
	}

}
