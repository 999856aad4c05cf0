/*
 * Pages through a list of image URIs. Each page inflates tutorial_item and loads its image with
 * Picasso, and the inflated view itself serves as the page key.
 */
package app.cutter.ui;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.webvideo.cutter.R;

import com.squareup.picasso.Picasso;

import app.media.AppUtils;

import java.util.List;

public class TutorialPagerAdapter extends PagerAdapter {
    public final List<String> pages;

    public TutorialPagerAdapter(List<String> pages) {
        this.pages = pages;
    }

    @Override // b.t.a.a_2
    public Object instantiateItem(ViewGroup container, int position) {
        View in = AppUtils.inflateView(container, R.layout.tutorial_item);
        ImageView iv = (ImageView) in.findViewById(R.id.image_id);
        // The URI is parsed from the string at this position. No callback is attached, so the
        // outcome of the load is not reported here.
        Picasso.get().load(Uri.parse(this.pages.get(position))).into(iv, null);
        container.addView(in);
        // Returning the view as the key is what lets isViewFromObject compare by identity and
        // destroyItem remove the page directly.
        return in;
    }

    @Override // b.t.a.a_2
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override // b.t.a.a_2
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
