/*
 * Adapts Glide to the image picker's ImageLoader interface. displayImage loads a path into a view,
 * showing one default image while loading and on failure, and clearMemoryCache empties Glide's
 * in-memory cache.
 */
package com.zenrira.collectinfo.util.glid;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.loader.ImageLoader;
import com.zenrira.collectinfo.R;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // DiskCacheStrategy.ALL keeps both the fetched data and the decoded result on disk, so a
        // repeated path can be served without fetching again.
        Glide.with(activity)
                .load(path)
                .error(R.mipmap.default_image)
                .placeholder(R.mipmap.default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }


    @Override
    public void clearMemoryCache(Activity activity) {
        Glide.get(activity).clearMemory();
    }
}
