package app.media;

import android.app.Dialog;
import android.view.View;

import c.h_2;
import c.q;

import app.cutter.ui.ResultListener;

/**
 * Passes the finished task and the dialog state captured at creation to
 * ArchiveSearchClickListener.handleSearchResult, and always returns null.
 */
public final class ArchiveSearchCallback implements h_2 {

  private final View view;
  private final boolean premium;
  private final b.a.a.m activity;
  private final Dialog dialog;
  private final ResultListener listener;

  public ArchiveSearchCallback(View view, boolean premium, b.a.a.m activity, Dialog dialog, ResultListener listener) {
    this.view = view;
    this.premium = premium;
    this.activity = activity;
    this.dialog = dialog;
    this.listener = listener;
  }

  @Override
  public final Object a(q task) {
    ArchiveSearchClickListener.handleSearchResult( view, premium, activity, dialog, listener, task);
    return null;
  }

}
