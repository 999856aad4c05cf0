/*
 * A quality picker for a download. The constructor parses a "tiko-google"-separated string.
 * showQualityDialog only prepares the builder with an adapter and pick/cancel handlers; the dialog
 * is created and shown by the first addQuality call, and each call adds one row. Picking a row
 * stores the chosen url in the "entry" table and retries the download through
 * DownloadListFragment, while cancelling marks that row failed. showQualityDialog must run before
 * addQuality.
 */
package app.cutter.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import app.media.LoadEvent;
import app.media.PageRepository;
import app.media.PlayerSetup;


import com.webvideo.cutter.R;

import java.util.ArrayList;
import java.util.List;


public class QualityDialog {


    public AlertDialog dialog;
    public AlertDialog.Builder dialogBuilder;
    /**
     * Kept in the same order as the adapter rows, so a tapped row index selects the matching event
     * here.
     */
    public List<LoadEvent> items = new ArrayList<>();
    public ArrayAdapter<CharSequence> adapter;
    /**
     * Byte size of the original video, taken from the first field. It stays 0 if parsing throws
     * before it is set.
     */
    public long originalSize;
    public String title, subtitle;

    /**
     * Fields come in the order size, duration, title, subtitle. For example,
     * "1048576tiko-google60tiko-googleClip" gives originalSize 1048576, title "Clip" and subtitle
     * "". A parse failure is only logged, leaving title and subtitle null if it happens before
     * they are set.
     */
    public QualityDialog(String s){
        try {
            String[] parts = s.split("tiko-google");
            this.originalSize = parts.length > 0 ? Long.valueOf(parts[0]) : -1;
            long duration = parts.length > 1 ? Long.valueOf(parts[1]) : -1;
            title = parts.length > 2 ? parts[2] : "None";
            subtitle = parts.length > 3 ? parts[3] : "";
        }
        catch (Exception ex){
            Analytics.logError(ex);
        }

    }

    /**
     * listener must be a VideoSizeListener, because both handlers cast it.
     */
    public void showQualityDialog(Activity context,
                                     final onVideoSizeSelectedListener listener) {
        dialogBuilder = new AlertDialog.Builder(context, R.style.RateDialogStyle);
        adapter = new ArrayAdapter<>(context, R.layout.quality_list_item);

        // adapter and listeners go straight into the builder's alert params
        DialogInterface.OnClickListener onPick = (D, which) -> {
            // Ignores a tap whose index has no matching event.
            if (listener != null && items.size() > which) {
                D.dismiss();
                LoadEvent event = items.get(which);
                VideoSizeListener sizeListener = (VideoSizeListener) listener;
                // Updates the model's url and keeps a local copy for the database write.
                String url = sizeListener.model.url = event.url;


                SQLiteOpenHelper helper = PlayerSetup.dataSourceFactory;
                int index = sizeListener.position;
                SQLiteDatabase db = helper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("url", url);
                // The row is picked by an _id equal to the listener's list position.
                db.update("entry", values, "_id=" + index, null);

                // The retry is started only after the new url has been written to the database
                // row.
                DownloadListFragment.callRetryDownload(sizeListener.fragment, sizeListener.model, index);


            }

        };
        dialogBuilder.setAdapter(adapter, onPick);
        DialogInterface.OnCancelListener onCancel = dialogInterface -> {
            if (listener != null) {
                VideoSizeListener sizeListener = (VideoSizeListener) listener;
                // A cancelled dialog marks the listener's list position as failed in the download
                // adapter.
                DownloadListFragment.getAdapter(sizeListener.fragment).markFailed(sizeListener.position);
            }
        };
        dialogBuilder.setOnCancelListener(onCancel);

    }

    public void addQuality(LoadEvent event) {

        try {
            // The first quality creates and shows the dialog and logs "quality_show" once. Later
            // calls only add rows to the live adapter.
            if(this.dialog == null){
                dialog = dialogBuilder.create();
                dialog.show();
                Analytics.instance.eventLogger.logEvent("quality_show", null);
            }
            // The original size keeps the plain title, and other sizes get a label from
            // PageRepository.buildLabel.
            String e = event.size == originalSize ? title :
                    PageRepository.buildLabel(title, originalSize,
                            event.size);
            items.add(event);
            SpannableStringBuilder spn = new SpannableStringBuilder();
            spn.append(e);
            spn.setSpan(new StyleSpan(Typeface.ITALIC), 0, spn.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spn.append("     ");
            spn.append("~");
            // Integer division rounds down to whole MiB. For example, 5767168 bytes shows "~5",
            // and anything under 1 MiB shows "~0".
            spn.append(String.valueOf( event.size/1024/1024));
            int s = spn.length();
            spn.append("MB");
            // Shrinks only the "MB" suffix, which starts at the saved length s.
            spn.setSpan(new RelativeSizeSpan(0.6f), s,
                    spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            // The row matching the original size gets a black background across its whole text.
            if(event.size == originalSize)
                spn.setSpan(new BackgroundColorSpan(Color.BLACK), 0,
                        spn.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            adapter.add(spn);
        }
        catch (Exception ex){
            Analytics.logError(ex);
        }
    }

    /**
     * A marker interface with no methods; the handlers in showQualityDialog rely on the instance
     * being a VideoSizeListener.
     */
    public interface onVideoSizeSelectedListener {}
}
