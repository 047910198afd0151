/*
 * Image carousel. Each addImage call appends a full-size view that loads its URL through the
 * shared image loader and, on click, reports its position and numeric id to the listener. refresh
 * flips every 3 seconds, but only when more than one image exists.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.valnenix.config.Define;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图：addImage 加图，refresh 后自动翻页，点击图片回调 listener
 */
public class Banner extends ViewFlipper {

	private AdapterView.OnItemClickListener listener;

	public Banner(Context context, AdapterView.OnItemClickListener listener) {
		super(context);
		this.listener = listener;
		setFlipInterval(3000);
	}

	public void addImage(String id, String url) {
		final int position = getChildCount();
		// Parsed before the view is added, so an id that is not a long throws and adds nothing.
		final long itemId = Long.parseLong(id);
		ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setTag(id);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(null, v, position, itemId);
			}
		});
		addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().displayImage(url, image, Define.getDisplayImageOptions());
	}

	public void refresh() {
		if (getChildCount() > 1) {
			startFlipping();
		} else {
			stopFlipping();
		}
	}
}
