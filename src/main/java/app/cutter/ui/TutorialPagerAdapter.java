package app.cutter.ui;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import b.t.a.a_2;

import com.webvideo.cutter.R;

import d.f.b.E;

import app.media.AppUtils;

import java.util.List;

public class TutorialPagerAdapter extends a_2 {
    public final List<String> pages;

    public TutorialPagerAdapter(List<String> pages) {
        this.pages = pages;
    }

    @Override // b.t.a.a_2
    public Object a(ViewGroup container, int position) {
        View in = AppUtils.inflateView(container, R.layout.tutorial_item);
        ImageView iv = (ImageView) in.findViewById(R.id.image_id);
        E.a().a(Uri.parse(this.pages.get(position))).a(iv, null);
        container.addView(in);
        return in;
    }

    @Override // b.t.a.a_2
    public void a(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override // b.t.a.a_2
    public boolean a(View view, Object object) {
        return view == object;
    }
}
