/*
 * Each toggle of a gallery-sync switch is written straight through AppSettings.setGallerySync,
 * where isGallerySync later reads it.
 */
package app.cutter.ui;

import android.widget.CompoundButton;

import com.video.downloader.SettingsViewActivity;

public class GallerySyncListener implements CompoundButton.OnCheckedChangeListener {
    public GallerySyncListener(SettingsViewActivity context) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        AppSettings.setGallerySync(isChecked);
    }
}
