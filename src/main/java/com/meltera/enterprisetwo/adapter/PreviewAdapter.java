/*
 * Shows a list of image URLs as pages in a ViewPager, loading each image with Picasso into a
 * TouchImageView. Pages are keyed by their own root view, which is added in instantiateItem,
 * removed in destroyItem and matched by identity. The no-argument constructor leaves imageUrls
 * null, so such an adapter reports zero pages.
 */
package com.meltera.enterprisetwo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.widget.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import unnamed.ScreenUtils;

public class PreviewAdapter extends PagerAdapter {


    private Context context;

    private List<String> imageUrls;

    private LayoutInflater inflater;

    public PreviewAdapter() {
    }

    public PreviewAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The inflater is created on the first page and reused for later ones.
        if (inflater == null) inflater = LayoutInflater.from(context);

        View viewPagerItem = inflater.inflate(R.layout.photo_preview_item, container, false);

        TouchImageView imageView = (TouchImageView) viewPagerItem.findViewById(R.id.photo_preview_iv_item);

        // Images are decoded to at most half the screen in each direction, and centerInside keeps
        // the aspect ratio inside that box. On a 1080 by 1920 screen, each image fits within 540
        // by 960.
        Picasso.with(context).load(imageUrls.get(position)).resize(ScreenUtils.getScreenWidth(context) / 2, ScreenUtils.getScreenHeight(context) / 2).centerInside().into(imageView);
        container.addView(viewPagerItem);
        return viewPagerItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }


    @Override
    public int getCount() {
        // A null URL list counts as zero pages rather than throwing.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
