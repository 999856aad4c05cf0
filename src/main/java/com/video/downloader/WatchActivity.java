package com.video.downloader;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.media.AppUtils;
import app.cutter.ui.VideoPlayerFragment;

/**
 * This Activity is used to play the video passed in the "path" extra
 */
public class WatchActivity extends AppCompatActivity {

	public VideoPlayerFragment watchMe;

	/**
	 * Called whenever the activity is created.
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation only. After recreation, the fragment manager restores the fragment, so
		// it is looked up by tag instead of adding a second player.
		if (savedInstanceState == null) {
			watchMe = new VideoPlayerFragment();
			// The "path" extra is passed on as is, even when it is null.
			watchMe.setArguments(AppUtils.newStringBundle(
					"path",
					getIntent().getStringExtra("path")));
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, watchMe, "watch_me")
					.commitAllowingStateLoss();
		} else {
			watchMe = (VideoPlayerFragment) getSupportFragmentManager()
					.findFragmentByTag("watch_me");
		}
	}

}
