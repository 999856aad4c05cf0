package com.webvideo.cutter;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.animation.AnimatorInflater;
import android.view.animation.AnimationUtils;
import androidx.appcompat.view.ContextThemeWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchResInflateTest {
    @Test
    public void inflateAll() throws Exception {
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        String[] names = {"down_item","down_list","hashtag_item","instagram_hashtag","link_fetch_layout","main_layout","pattern_helper","quality_list_item","rate_helper","restrict_layout","setting_view","text_image_layout","trim_helper","tutorial_item","video_final","bottom_trimmer","player_controls"};
        StringBuilder fails = new StringBuilder();
        for (String n : names) {
            int id = R.layout.class.getField(n).getInt(null);
            try {
                ViewGroup parent = new FrameLayout(ctx);
                View v = LayoutInflater.from(ctx).inflate(id, parent, false);
                if (n.equals("link_fetch_layout")) {
                    v.findViewById(R.id.trimmer_stub).setVisibility(View.VISIBLE);
                    System.out.println("bottom_trimmer: " + v.findViewById(R.id.bottom_trimmer) + " thumb " + v.findViewById(R.id.thumb_list));
                }
                dump(v, "  ", n);
            } catch (Throwable t) {
                t.printStackTrace();
                fails.append(n).append(": ").append(t).append('\n');
            }
        }
        for (String a : new String[]{"from_bottom","from_top","to_bottom","to_top"})
            AnimationUtils.loadAnimation(ctx, R.anim.class.getField(a).getInt(null));
        System.out.println(AnimatorInflater.loadAnimator(ctx, R.anim.scale_with_alpha));
        if (fails.length() > 0) throw new AssertionError(fails.toString());
    }

    static void dump(View v, String ind, String n) {
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
        System.out.println(ind + n + " " + v.getClass().getName() + " #" + name);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ", "");
    }
}
