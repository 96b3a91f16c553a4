// Stand-in for xUtils 2's BitmapUtils: loads and shows images through Universal Image Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {
	private final Context context;
	private int loadFailedRes;

	public BitmapUtils(Context context) {
		this.context = context;
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedRes = resId;
	}

	private DisplayImageOptions.Builder options() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(loadFailedRes);
	}

	public void display(ImageView iv, String uri) {
		ImageLoader.getInstance().displayImage(uri, iv, options().build());
	}

	/** The callback gets the bitmap instead of the view. */
	public void display(final ImageView iv, final String uri, final BitmapLoadCallBack<ImageView> callBack) {
		final Drawable failed = loadFailedRes == 0 ? null : context.getResources().getDrawable(loadFailedRes);
		// config is an empty object here, while xUtils 2 passes the display settings actually used
		// for the load.
		final BitmapDisplayConfig config = new BitmapDisplayConfig();
		DisplayImageOptions options = options().displayer(new BitmapDisplayer() {
			@Override
			public void display(Bitmap bitmap, ImageAware aware, LoadedFrom from) {
				callBack.onLoadCompleted(iv, uri, bitmap, config, from == LoadedFrom.MEMORY_CACHE
						? BitmapLoadFrom.MEMORY_CACHE : from == LoadedFrom.DISC_CACHE ? BitmapLoadFrom.DISK_CACHE
								: BitmapLoadFrom.URI);
			}
		}).build();
		// Universal Image Loader puts the load-failed image on the view itself before onLoadFailed
		// runs, whereas in xUtils 2 a custom callback alone decides what the view shows.
		ImageLoader.getInstance().displayImage(uri, new ImageViewAware(iv), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String u, View view, FailReason reason) {
				callBack.onLoadFailed(iv, uri, failed);
			}
		});
	}
}
