/*
 * Bolts continuation that carries the archive-search dialog's view, premium flag, activity, dialog
 * and listener until the search task finishes, then hands them to
 * ArchiveSearchClickListener.handleSearchResult so the result is handled with the same UI objects
 * that started the search.
 */
package app.media;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import bolts.Continuation;
import bolts.Task;

import app.cutter.ui.ResultListener;

public final class ArchiveSearchCallback implements Continuation {

  private final View view;
  private final boolean premium;
  private final AppCompatActivity activity;
  private final Dialog dialog;
  private final ResultListener listener;

  public ArchiveSearchCallback(View view, boolean premium, AppCompatActivity activity, Dialog dialog, ResultListener listener) {
    this.view = view;
    this.premium = premium;
    this.activity = activity;
    this.dialog = dialog;
    this.listener = listener;
  }

  @Override
  public final Object then(Task task) {
    // The finished task itself is passed on, so handleSearchResult can read its result, error or
    // cancellation.
    ArchiveSearchClickListener.handleSearchResult( view, premium, activity, dialog, listener, task);
    return null;
  }

}
