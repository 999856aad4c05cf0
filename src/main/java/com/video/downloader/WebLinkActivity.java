/*
 * Main screen for entering a page address and fetching its media. A submitted query reaches
 * search, which cancels pending requests, drops any web view, checks that the text is a web URL
 * and hands it to PageCache.fetchPage with this activity's callbacks. showVideoResult then shows
 * or updates a LinkFetchFragment in a sliding, back-stacked transaction. The static getters and
 * perform methods expose fields and actions to the listener and callback classes built with this
 * activity. A link found on the clipboard can be offered in the copied-link row, and tapping it
 * runs the same search.
 */
package com.video.downloader;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.webkit.URLUtil;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.util.PatternsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.media.AppUtils;
import app.media.DialogController;
import app.media.MediaPage;
import app.media.PageCache;
import app.media.PageRepository;
import app.cutter.ui.Analytics;
import app.cutter.ui.BannerLoadListener;
import app.cutter.ui.DownloadListFragment;
import app.cutter.ui.FadeOutListener;
import app.cutter.ui.LinkFetchFragment;
import app.cutter.ui.MediaCallback;
import app.cutter.ui.ResultListener;
import app.cutter.ui.SearchQueryListener;
import app.cutter.ui.UrlFocusListener;
import app.cutter.ui.WebLinkItemCallback;
import app.cutter.ui.WebLinkResultCallback;
import app.cutter.ui.WebViewFallback;
import app.cutter.ui.WebViewUtils;
import com.webvideo.cutter.R;

/**
 * The WebLinkActivity class is used to get input link for downloading link
 */
public class WebLinkActivity extends AppCompatActivity
		implements View.OnClickListener, MediaCallback
{
	public FragmentManager fragmentManager;
	public AutoCompleteTextView searchText;
	public SearchView searchView;
	public View progressBar, cancelButton, webpageView;
	public ViewPager tutorialPager;
	public LinkFetchFragment resultFragment;

	//results from back call
	public ResultListener<MediaPage> callback = new WebLinkResultCallback(this);
	public LinkHolder copiedLink;

	public static SearchView getSearchView(WebLinkActivity activity) {
		return activity.searchView;
	}

	public static AutoCompleteTextView getSearchText(WebLinkActivity activity) {
		return activity.searchText;
	}

	public static View getWebpageView(WebLinkActivity activity) {
		return activity.webpageView;
	}

	public static void performHideOverlay(WebLinkActivity activity) {
		activity.hideOverlay();
	}

	public static View getProgressBar(WebLinkActivity activity) {
		return activity.progressBar;
	}

	public static View getCancelButton(WebLinkActivity activity) {
		return activity.cancelButton;
	}

	public static void performShowCopiedLink(WebLinkActivity activity) {
		activity.showCopiedLink();
	}

	public static LinkHolder getCopiedLink(WebLinkActivity activity) {
		return activity.copiedLink;
	}

	public static ViewPager getTutorialPager(WebLinkActivity activity) {
		return activity.tutorialPager;
	}

	public static LinkFetchFragment getResultFragment(WebLinkActivity activity) {
		return activity.resultFragment;
	}

	public static ResultListener getCallback(WebLinkActivity activity) {
		return activity.callback;
	}

	/**
	 * Fade out the current download progress.
	 */
	public final void hideOverlay() {
		progressBar.setVisibility(View.GONE);
		webpageView.setVisibility(View.GONE);
		// The animator is assigned inside the expression so the same instance can be given to the
		// FadeOutListener attached to it; the cancel button shrinks to zero scale with no delay.
		ViewPropertyAnimator animate;
		(animate = cancelButton.animate()
				.scaleX(0f).scaleY(0f)
				.setStartDelay(0))
				.setListener(new FadeOutListener(this, animate));
	}

	/**
	 * This show to users links that have been copied anywhere other than from
	 * within this application.
	 */
	public final void showCopiedLink() {
		// Keeps only a network URL from the clipboard text.
		String address = AppUtils.extractNetworkUrl(
				AppUtils.getClipboardText().toString());

		//Retrieve value embedded into clipboard and display it to the loading bar.
		if (TextUtils.isEmpty(address) || PageRepository.lookup(address) != null) {
			return;
		}
		// Reached only for a non-empty address that PageRepository does not already hold.
		copiedLink.container.setVisibility(View.VISIBLE);
		copiedLink.textView.setText(address);
	}

	@Override
	public void onBackPressed() {
		// removeWebView reports whether a web view was taken down; only when none was does Back
		// fall through to the default handling, which pops the result fragment or finishes.
		boolean removed = WebViewUtils.removeWebView(this);
		if (!removed) {
			super.onBackPressed();
		}
	}


	@Override
	public void onClick(View v) {
		if (v == copiedLink.container) {
			copiedLink.container.setVisibility(View.GONE);
			searchText.setSelection(0);
			// Hides the row and submits its text through the search view, so the query listener
			// handles it as if it were typed.
			searchView.setQuery(
					copiedLink.textView.getText().toString(), true);
		} else if (v == cancelButton) {
			// Cancel aborts every pending request, hides the overlay and drops any web view.
			PageCache.requestManager.cancelAll();
			hideOverlay();
			WebViewUtils.removeWebView(this);
		} else if (v == webpageView) {
			//Make visible existing web page
			hideOverlay();
			// Looks up the web view by id under the content root; it may not exist, hence the null
			// check.
			View container = ((ViewGroup) findViewById(android.R.id.content));
			container = container.findViewById(R.id.web_view_id);
			if (container != null) {
				container.setVisibility(View.VISIBLE);
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main_layout);
		DialogController.attach(this);//Initialize DialogController.

		// get the component widgets
		fragmentManager = getSupportFragmentManager();
		searchView = (SearchView) findViewById(R.id.type_address);
		searchText = (AutoCompleteTextView) findViewById(R.id.search_src_text);
		cancelButton = findViewById(R.id.cancel_button);
		webpageView = findViewById(R.id.show_webpage);
		tutorialPager = (ViewPager) findViewById(R.id.tutorial_pager);

		// assign listeners to the component widgets
		searchView.setSubmitButtonEnabled(true);
		View copiedLinkView = findViewById(R.id.copied_link);
		copiedLink = new LinkHolder(copiedLinkView);
		// This activity handles clicks for the copied-link row, the webpage view and the cancel
		// button, and onClick tells them apart by reference.
		copiedLinkView.setOnClickListener(this);
		webpageView.setOnClickListener(this);

		//Set view references
		progressBar = findViewById(R.id.progress);
		cancelButton.setOnClickListener(this);
		searchView.setOnQueryTextListener(new SearchQueryListener(this));
		searchView.setOnQueryTextFocusChangeListener(new UrlFocusListener(this));

		//Load history fragment
		DownloadListFragment historyFragment = new DownloadListFragment();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.result_container, historyFragment);
		fragmentTransaction.commitAllowingStateLoss();

		Analytics.loadBanner(new BannerLoadListener(this));
	}

	/**
	 * A page address from the history ("Go to"): searched as if submitted in the search box.
	 */
	@Override
	public void onMediaPath(String path) {
		searchView.setQuery(path, true);
	}

	@Override
	public void onMediaReady(androidx.fragment.app.Fragment fragment) {
	}

	public static void performSearch(WebLinkActivity activity, String url) {
		activity.search(url);
	}

	public final void search(String url) {
		//clear any existing requests.
		PageCache.requestManager.cancelAll();
		WebViewUtils.removeWebView(this);
		// Trimmed before matching so that surrounding spaces do not fail the WEB_URL pattern.
		url = url.trim();
		if (PatternsCompat.WEB_URL.matcher(url).matches()) {
			url = URLUtil.guessUrl(url);
			// The same URL is passed twice; the third argument is false when the URL starts with
			// either listed prefix and true otherwise.
			PageCache.fetchPage(url, url,
					!url.startsWith("https://www.facebook.com") &&
							!url.startsWith("https://photos.app.goo"),
					callback, new WebLinkItemCallback(this), new WebViewFallback(this, url));
		} else {
			// Text that is not a URL ends the loading overlay and shows a long toast.
			hideOverlay();
			//Fail to get HTML document for the current URL.
			Toast.makeText(this, R.string.no_video_resource_title,
					Toast.LENGTH_LONG).show();
		}
	}

	public static void showVideoResult(WebLinkActivity activity, MediaPage page) {
		// Three cases. With no fragment yet, one is created and added. With a fragment already on
		// screen, it takes the new page in place and nothing is committed. With a fragment created
		// earlier but not added, it gets fresh arguments and is added again.
		if (activity.resultFragment == null) {
			activity.resultFragment = new LinkFetchFragment();
		} else if (activity.resultFragment.isAdded()) {
			activity.resultFragment.setVideoInfo(page, true);
			activity.resultFragment.markResetOnExit();
			return;
		}
		activity.resultFragment.markResetOnExit();
		activity.resultFragment.setArguments(AppUtils.newParcelableBundle(
				"_video__parsed",
				page));

		FragmentTransaction tx = activity.fragmentManager.beginTransaction();
		// Custom enter, exit and pop animations are set only from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			tx.setCustomAnimations(R.anim.from_bottom, R.anim.to_top,
					R.anim.from_top, R.anim.to_bottom);
		}
		// Back-stacked as video_edit so Back removes it once no web view is left to remove;
		// commitAllowingStateLoss lets it run even if the callback arrives after state is saved.
		tx.add(R.id.container_id, activity.resultFragment, null)
				.addToBackStack("video_edit")
				.commitAllowingStateLoss();
	}

	/**
	 * Wraps the copied-link row: it styles the row, hides its edit_query view, sets a link icon
	 * and keeps text1 for the address.
	 */
	public class LinkHolder {
		public final View container;
		public final TextView textView;

		public LinkHolder(View container) {
			this.container = container;
			container.setBackgroundResource(R.drawable.window_background);
			container.setElevation(10f);
			container.findViewById(R.id.edit_query).setVisibility(View.GONE);
			textView = (TextView) container.findViewById(android.R.id.text1);
			((ImageView) container.findViewById(android.R.id.icon1)).setImageResource(
					R.drawable.ic_link_black_24dp);
		}
	}


}
