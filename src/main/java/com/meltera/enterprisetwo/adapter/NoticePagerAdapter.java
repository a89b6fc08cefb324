/*
 * Pages through notices in a ViewPager. Each page is a view inflated with the notice title and
 * creation time, and tapping it opens TrendActivity. instantiateItem adds the view to the
 * container and returns the view itself as the page key. That is why isViewFromObject compares by
 * identity and destroyItem removes the key cast back to a View.
 */
package com.meltera.enterprisetwo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.main.TrendActivity;
import com.meltera.enterprisetwo.domain.IDPnotice;

import java.util.List;

public class NoticePagerAdapter extends PagerAdapter {

    public List<IDPnotice> notices;

    public Context context;

    public NoticePagerAdapter(List<IDPnotice> notices, Context context) {
        this.notices = notices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with no parent, so the layout root's layout parameters are not resolved against
        // the container.
        View view = View.inflate(context, R.layout.notice_pager_item, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title_viewpager);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time_viewpager);
        tv_title.setText(notices.get(position).title);
        // The raw createTime is shown here without relative-date formatting.
        tv_time.setText(notices.get(position).createTime);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到详情界面
                TrendActivity.start((Activity) context, notices.get(position));
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
