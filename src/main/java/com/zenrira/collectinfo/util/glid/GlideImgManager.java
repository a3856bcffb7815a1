/*
 * Static helpers that load images into ImageViews through Glide, differing in placeholder and
 * transform: a plain gray placeholder, a circular avatar, a circular avatar keyed by a time value,
 * and circle or rounded crops limited to four source types. loadImageUrl sits on top of load and
 * setAvatar. It picks avatar or plain loading and records the last requested url in a view tag, so
 * a repeat request for the same url is skipped.
 */
package com.zenrira.collectinfo.util.glid;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.zenrira.collectinfo.R;
import com.tgcity.utils.StringUtils;

import java.io.File;

public class GlideImgManager {

    public static void load(Context context, Object object, ImageView imageView) {
        Glide.with(context).load(object)
                .placeholder(R.drawable.shape_round_solid_gray_efefef_r3)
                .error(R.drawable.shape_round_solid_gray_efefef_r3)
                .into(imageView);
    }


    public static void setAvatar(Context context, Object object, ImageView imageView) {
        Glide.with(context).load(object)
                .placeholder(R.drawable.avatar_default_gray)
                .error(R.drawable.avatar_default_gray)
                .transform(new GlideCircleTransform(context))
                .into(imageView);
    }

    /**
     * The ObjectKey built from time becomes part of Glide's cache key, so passing a different time
     * forces a fresh load of the same source instead of reusing the cached avatar.
     */
    public static void setAvatarWithSignature(Context context, Object object, ImageView imageView, long time) {
        Glide.with(context).load(object)
                .signature(new ObjectKey(time))
                .placeholder(R.drawable.avatar_default)
                .error(R.drawable.avatar_default)
                .transform(new GlideCircleTransform(context))
                .into(imageView);
    }

    /**
     * Any source other than String, Uri, File or Integer leaves the view untouched, and no
     * placeholder or error image is set on this path.
     */
    public static void glideLoadCircle(Context context, Object source, ImageView iv, int defaultImage) {
        if (source instanceof String || source instanceof Uri || source instanceof File || source instanceof Integer) {
            Glide.with(context).load(source).transform(new GlideCircleTransform(context)).into(iv);
        }

    }

    /**
     * Accepts the same source types as glideLoadCircle, and passes radiusDp on to
     * GlideRoundTransform.
     */
    public static void glideLoadRound(Context context, Object source, ImageView iv, int radiusDp) {
        if (source instanceof String || source instanceof Uri || source instanceof File || source instanceof Integer) {
            Glide.with(context).load(source).transform(new GlideRoundTransform(context, radiusDp)).into(iv);
        }

    }


    /**
     * A null view returns at once. An empty url shows the default avatar even when isAvatar is
     * false.
     */
    public static void loadImageUrl(String url, ImageView imageView, boolean isAvatar) {
        if (null == imageView) {
            return;
        }
        if (StringUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.avatar_default);
            // The view no longer shows the last url, so asking for it again loads it.
            imageView.setTag(R.id.common_img_tag_id, null);
        } else {
            // The tag holds the url last requested for this view, so binding the same url twice
            // does not restart the load.
            if (url.equals(imageView.getTag(R.id.common_img_tag_id))) {
                return;
            }
            if (isAvatar) {
                GlideImgManager.setAvatar(imageView.getContext(), url, imageView);
            } else {
                GlideImgManager.load(imageView.getContext(), url, imageView);
            }


            // The tag is set as soon as the load starts, so it records the request, not a finished
            // load. A later call with the same url returns early even if this load failed.
            imageView.setTag(R.id.common_img_tag_id, url);
        }
    }


}
