/*
 * Handles an HTTP reply expected to hold a list of strings and stores it in the owning Analytics
 * instance. Transport errors, replies that are unsuccessful or have no body, and bodies that do
 * not parse all end in the failure listener. Otherwise the owner's item list is replaced and the
 * success listener runs.
 */
package app.cutter.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ListResponseCallback implements Callback {
  public final Analytics.FailureListener failureListener;
  public final Analytics.SuccessListener successListener;
  public final Analytics owner;

  public ListResponseCallback(Analytics owner,
                              Analytics.FailureListener failureListener,
                              Analytics.SuccessListener successListener) {
    this.owner = owner;
    this.failureListener = failureListener;
    this.successListener = successListener;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    Analytics.notifyFailure(owner, failureListener);
  }

  @Override
  public void onResponse(Call call, Response response) {
    // valid response
    if (response.body() == null || !response.isSuccessful()) {
      new IOException("it.s jost not valid");
      if (response.body() != null) response.close();
      Analytics.notifyFailure(owner, failureListener);
      return;
    }

    List<String> jList = Analytics.parseList(owner, response, String.class);

    if (jList == null) {
      new IOException("empty response");
      response.close();
      Analytics.notifyFailure(owner, failureListener);
      return;
    }

    // A fresh list replaces the old one, so items from an earlier reply never mix with these.
    Analytics.setItems(owner, new ArrayList<>());
    Analytics.getItems(owner).addAll(jList);
    response.close();

    Analytics.notifySuccess(owner, successListener);
  }

}
