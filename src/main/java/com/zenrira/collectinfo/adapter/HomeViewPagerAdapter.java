/*
 * Supplies a ViewPager with one stretched ImageView per HomeBannerItem, loads the banner file's
 * URL into it, and reports page taps by position. Each page's key object is the ImageView itself.
 * That is why isViewFromObject compares by identity and destroyItem removes the object cast back
 * to ImageView.
 */
package com.zenrira.collectinfo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrira.collectinfo.interfaces.OnItemClickCallback;
import com.zenrira.collectinfo.model.CommonMediaFile;
import com.zenrira.collectinfo.model.HomeBannerItem;
import com.zenrira.collectinfo.util.glid.GlideImgManager;

import java.util.List;

public class HomeViewPagerAdapter extends PagerAdapter {

    private List<HomeBannerItem> datas;
    private OnItemClickCallback onItemClickCallback;

    public HomeViewPagerAdapter(List<HomeBannerItem> datas){
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // The list is read directly, so the page count follows its current size whenever the pager
        // asks.
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // FIT_XY stretches the image to fill the view in both directions, ignoring its aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        HomeBannerItem datum = datas.get(position);
        // A null item or a missing banner file leaves a blank page, which is still added and still
        // clickable.
        if(datum != null){
            CommonMediaFile bannerFile = datum.getBannerFile();
            if(bannerFile != null){
                GlideImgManager.load(container.getContext(),bannerFile.getUrl(),imageView);
            }
        }
        imageView.setOnClickListener(view -> {
            if(onItemClickCallback != null){
                onItemClickCallback.onItemClick(position);
            }
        });
        // The view must be in the container before it is returned, since the returned object is
        // what destroyItem later removes.
        container.addView(imageView);
        return imageView;
    }

    public void setOnItemClickCallback(OnItemClickCallback onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }
}
