/*
 * Binds the views of the activity_main layout to typed fields, so callers reach each child
 * directly instead of looking it up by id. Callers either inflate the layout through inflate,
 * which then delegates to bind, or pass an already inflated view straight to bind. bind looks up
 * twelve child views by id in a fixed order and stops at the first one it cannot find, throwing an
 * exception that names that view's resource. The root view is cast to LinearLayout, so the
 * layout's top element must be a LinearLayout.
 */
package com.renrero.lottowizard.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renrero.lottowizard.mobile.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; it is kept private while the twelve child views are
   * exposed as public final fields.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout companionHeader;

  @NonNull
  public final TextView emptyMessage;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView emptyTitle;

  @NonNull
  public final MaterialButton openUrlButton;

  @NonNull
  public final LinearProgressIndicator progressIndicator;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextInputEditText urlInput;

  @NonNull
  public final TextInputLayout urlInputLayout;

  @NonNull
  public final WebView webView;

  /**
   * Private, so instances only come from bind, which reaches this constructor only after every
   * lookup has returned a non-null view.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout companionHeader, @NonNull TextView emptyMessage,
      @NonNull LinearLayout emptyState, @NonNull TextView emptyTitle,
      @NonNull MaterialButton openUrlButton, @NonNull LinearProgressIndicator progressIndicator,
      @NonNull MaterialButton retryButton, @NonNull TextView statusText,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextInputEditText urlInput,
      @NonNull TextInputLayout urlInputLayout, @NonNull WebView webView) {
    this.rootView = rootView;
    this.companionHeader = companionHeader;
    this.emptyMessage = emptyMessage;
    this.emptyState = emptyState;
    this.emptyTitle = emptyTitle;
    this.openUrlButton = openUrlButton;
    this.progressIndicator = progressIndicator;
    this.retryButton = retryButton;
    this.statusText = statusText;
    this.swipeRefresh = swipeRefresh;
    this.urlInput = urlInput;
    this.urlInputLayout = urlInputLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout attributes on the root that depend on a containing
    // ViewGroup are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the call returns the layout's own
    // root rather than the parent; addView then attaches it, and bind receives that root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break the error message names the view
    // that was missing rather than the last one found.
    int id;
    // Labeled block: any lookup that returns null breaks out to the throw below, and the return
    // inside runs only when all twelve views are found. For example, if statusText is absent, id
    // still equals R.id.statusText when the break happens.
    missingId: {
      id = R.id.companionHeader;
      LinearLayout companionHeader = ViewBindings.findChildViewById(rootView, id);
      if (companionHeader == null) {
        break missingId;
      }

      id = R.id.emptyMessage;
      TextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyMessage == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.emptyTitle;
      TextView emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.openUrlButton;
      MaterialButton openUrlButton = ViewBindings.findChildViewById(rootView, id);
      if (openUrlButton == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      LinearProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.urlInput;
      TextInputEditText urlInput = ViewBindings.findChildViewById(rootView, id);
      if (urlInput == null) {
        break missingId;
      }

      id = R.id.urlInputLayout;
      TextInputLayout urlInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (urlInputLayout == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Throws ClassCastException if the view passed in is not a LinearLayout.
      return new ActivityMainBinding((LinearLayout) rootView, companionHeader, emptyMessage,
          emptyState, emptyTitle, openUrlButton, progressIndicator, retryButton, statusText,
          swipeRefresh, urlInput, urlInputLayout, webView);
    }
    // getResourceName turns the numeric id into its package-qualified name, such as
    // "com.renrero.lottowizard.mobile:id/webView", so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
