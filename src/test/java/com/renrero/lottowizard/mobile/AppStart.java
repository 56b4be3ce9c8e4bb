package com.renrero.lottowizard.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here, where Robolectric stands in for an Android device: it launches the
 * launcher activity as the system would, takes it to resumed and prints what the screen shows.
 * With -Durl=ADDRESS it first types the address into the URL field and presses Open. Not a test:
 * surefire runs it only when named, as in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  /** Starts the activity that the manifest names for MAIN/LAUNCHER, through its launch intent. */
  public static MainActivity launch() throws ClassNotFoundException {
    // Uses the manifest's launch intent rather than naming MainActivity, so a launcher entry that
    // points elsewhere shows up here.
    Application app = RuntimeEnvironment.getApplication();
    // Returns null when the manifest declares no MAIN/LAUNCHER activity, and the next line then
    // fails.
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // asSubclass throws if the launcher activity is not a MainActivity or subclass.
    Class<? extends MainActivity> activity =
        Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
    // setup() runs create, start, resume and visible, as a real launch does.
    return Robolectric.buildActivity(activity, intent).setup().get();
  }

  /**
   * Marked as a test only so the Robolectric runner gives it an Android environment.
   */
  @Test
  public void start() throws ClassNotFoundException {
    MainActivity activity = launch();
    String url = System.getProperty("url");
    if (url != null) {
      ((TextView) activity.findViewById(R.id.urlInput)).setText(url);
      activity.findViewById(R.id.openUrlButton).performClick();
    }
    WebView webView = activity.findViewById(R.id.webView);
    System.out.println("URL field: " + text(activity, R.id.urlInput));
    System.out.println("WebView loads: " + shadowOf(webView).getLastLoadedUrl());
    System.out.println("Status: " + text(activity, R.id.statusText));
    if (activity.findViewById(R.id.emptyState).getVisibility() == View.VISIBLE) {
      System.out.println(text(activity, R.id.emptyTitle) + ": "
          + text(activity, R.id.emptyMessage));
    }
  }

  private static CharSequence text(MainActivity activity, int id) {
    View view = activity.findViewById(id);
    // Views that are not visible print as "(hidden)"; every id passed here must be a TextView.
    return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() : "(hidden)";
  }
}
