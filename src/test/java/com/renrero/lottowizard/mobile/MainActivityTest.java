/*
 * These Robolectric tests check MainActivity's behaviour by launching it through AppStart.launch
 * and then acting as a user, a page or the system would. Each test calls start() first; it fills
 * the fields from the new activity's WebView shadow, its two clients and the JavaScript bridge.
 * Page events are fired by calling those client callbacks directly, so no network is used.
 * Time-based behaviour is reached by advancing the paused main looper. The saved start address is
 * kept in shared preferences, so it survives a second start() within the same test.
 */
package com.renrero.lottowizard.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ConsoleMessage.MessageLevel;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Each job of MainActivity, started as the app starts and driven as a user and the page would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * With nothing saved, a launch loads this address exactly and also puts it in the URL field.
   */
  private static final String START =
      "https://app-host.example/mobile-app/?shell=1&native=android&pwa=0";
  /**
   * This is what a saved "example.org/mobile" turns into: the http scheme is added, the path
   * becomes /mobile-app/ and the shell query is appended.
   */
  private static final String SAVED = "http://example.org/mobile-app/?shell=1&native=android&pwa=0";

  /**
   * These fields stay null until start() runs, and each later start() replaces them with those of
   * the newest launch.
   */
  private MainActivity activity;
  private WebView webView;
  private ShadowWebView page;
  private WebViewClient client;
  private WebChromeClient chrome;
  /**
   * The cast fails if the object registered under "LottoWizardAndroid" is of another type.
   */
  private MainActivity.AndroidBridge bridge;

  private void start() throws Exception {
    activity = AppStart.launch();
    webView = activity.findViewById(R.id.webView);
    page = shadowOf(webView);
    client = page.getWebViewClient();
    chrome = page.getWebChromeClient();
    bridge = (MainActivity.AndroidBridge) page.getJavascriptInterface("LottoWizardAndroid");
  }

  private static SharedPreferences preferences() {
    return RuntimeEnvironment.getApplication()
        .getSharedPreferences("lotto_wizard_mobile", Context.MODE_PRIVATE);
  }

  private static void save(String url) {
    // commit writes synchronously, so the value is already stored when the next start() makes the
    // activity read it.
    preferences().edit().putString("start_url", url).commit();
  }

  /**
   * This throws ClassCastException if the view is not a TextView.
   */
  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Only VISIBLE counts, so INVISIBLE and GONE both read as not shown.
   */
  private boolean shown(int id) {
    return activity.findViewById(id).getVisibility() == View.VISIBLE;
  }

  private void open(String typed) {
    ((TextView) activity.findViewById(R.id.urlInput)).setText(typed);
    activity.findViewById(R.id.openUrlButton).performClick();
  }

  /**
   * The retry flag is compared exactly, so passing false asserts that the retry button is hidden.
   */
  private void assertEmptyState(String title, String message, boolean retry) {
    assertTrue(shown(R.id.emptyState));
    assertFalse(shown(R.id.webView));
    assertEquals(title, text(R.id.emptyTitle));
    assertEquals(message, text(R.id.emptyMessage));
    assertEquals(retry, shown(R.id.retryButton));
  }

  private static void advance(long seconds) {
    // idleFor moves the looper clock forward and runs every posted task that falls due, which is
    // how the boot timeout fires.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  /**
   * Only the URL and the main-frame flag vary; the other answers are fixed and describe a
   * gesture-started GET with no headers.
   */
  private static WebResourceRequest request(String url, boolean mainFrame) {
    return new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      @Override public boolean isForMainFrame() { return mainFrame; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return true; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
    };
  }

  private static WebResourceError connectionError() {
    return new WebResourceError() {
      @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
      @Override public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
    };
  }

  private void console(String message, MessageLevel level) {
    chrome.onConsoleMessage(new ConsoleMessage(message, START, 1, level));
  }

  private void assertOpensOutside(String url) {
    // Each call takes one recorded intent off the queue, and the result is null once none is left.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(Uri.parse(url), intent.getData());
  }

  @Test
  public void startsAtTheBuiltInAddressWithTheFieldShown() throws Exception {
    start();
    assertEquals(START, page.getLastLoadedUrl());
    assertEquals(START, text(R.id.urlInput));
    assertTrue(shown(R.id.urlInput) && shown(R.id.openUrlButton));
    // The companion header stays hidden on a plain start.
    assertFalse(shown(R.id.companionHeader));
  }

  @Test
  public void startsAtTheSavedAddressUnlessItIsAPlaceholder() throws Exception {
    save("example.org/mobile");
    start();
    assertEquals(SAVED, page.getLastLoadedUrl());

    // For this placeholder host the fresh WebView loads nothing at all, and the configure message
    // appears with no retry button.
    save("https://your-domain.example/mobile-app/");
    start();
    assertNull(page.getLastLoadedUrl());
    assertEmptyState(activity.getString(R.string.configure_title),
        activity.getString(R.string.configure_message), false);
  }

  @Test
  public void opensATypedAddressAndStartsThereNextTime() throws Exception {
    start();
    // In this example the spaces are trimmed, /Mobile/ becomes /mobile-app/, and Shell=0 is
    // dropped despite its case. b, a=1 and the duplicate a=3 keep their order, and the three fixed
    // parameters go last.
    open(" example.org/Mobile/?b=2&Shell=0&a=1&a=3 ");
    String expected = "http://example.org/mobile-app/?b=2&a=1&a=3&shell=1&native=android&pwa=0";
    assertEquals(expected, text(R.id.urlInput));
    assertEquals(expected, page.getLastLoadedUrl());
    assertTrue(shown(R.id.webView));

    // The second launch starts at the address saved by the Open press.
    start();
    assertEquals(expected, page.getLastLoadedUrl());
  }

  @Test
  public void rejectsAnEmptyOrNonWebAddressAndKeepsTheSavedOne() throws Exception {
    save(SAVED);
    start();
    // An empty entry and a non-http scheme both lead to the same invalid state without retry, and
    // neither entry replaces the saved address.
    for (String typed : new String[] {"", "ftp://example.org"}) {
      open(typed);
      assertEmptyState(activity.getString(R.string.invalid_url_title),
          activity.getString(R.string.invalid_url_message), false);
      assertEquals(SAVED, preferences().getString("start_url", null));
    }
  }

  @Test
  public void retryLoadsTheFieldsAddressAgain() throws Exception {
    start();
    client.onReceivedError(webView, request(START, true), connectionError());
    // Retry loads whatever the URL field holds, which here is the start address.
    activity.findViewById(R.id.retryButton).performClick();
    assertTrue(shown(R.id.webView));
    assertFalse(shown(R.id.emptyState));
    assertEquals(START, page.getLastLoadedUrl());
  }

  @Test
  public void pullToRefreshReloadsThePage() throws Exception {
    start();
    // SwipeRefreshLayout has no getter for its listener, so it is read by reflection. If the
    // library renames this field, the lookup throws NoSuchFieldException.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    View swipeRefresh = activity.findViewById(R.id.swipeRefresh);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefresh)).onRefresh();
    assertEquals(1, page.getReloadInvocations());
  }

  @Test
  public void backWalksThePageHistoryThenCloses() throws Exception {
    start();
    // With history, back goes back one page and leaves the activity running. Without history, the
    // same press finishes the activity.
    page.setCanGoBack(true);
    activity.getOnBackPressedDispatcher().onBackPressed();
    assertEquals(1, page.getGoBackInvocations());
    assertFalse(activity.isFinishing());
    page.setCanGoBack(false);
    activity.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void keepsLinksToThisHostAndHandsOthersAndDownloadsToOtherApps() throws Exception {
    start();
    // Returning false keeps the load in the WebView; the host is matched whatever its case.
    assertFalse(client.shouldOverrideUrlLoading(webView,
        request("https://APP-HOST.example/mobile-app/draws", true)));
    // A URL with an empty host is also kept inside the WebView.
    assertFalse(client.shouldOverrideUrlLoading(webView, request("https:///draws", true)));
    assertNull(shadowOf(activity).getNextStartedActivity());

    // Another host and a non-web scheme are both refused inside the WebView and sent out as
    // ACTION_VIEW.
    for (String url : new String[] {"https://other.example/page", "mailto:help@app-host.example"}) {
      assertTrue(client.shouldOverrideUrlLoading(webView, request(url, true)));
      assertOpensOutside(url);
    }
    String ticket = "https://app-host.example/ticket.pdf";
    page.getDownloadListener().onDownloadStart(ticket, "", "", "application/pdf", 0);
    assertOpensOutside(ticket);

    // From here on, starting an activity that nothing resolves throws, so this second download has
    // to return without an exception for the test to pass.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    page.getDownloadListener().onDownloadStart(ticket, "", "", "application/pdf", 0);
  }

  @Test
  public void showsTheBootErrorWhenThePageNeverReportsReady() throws Exception {
    start();
    client.onPageStarted(webView, START, null);
    assertEquals(activity.getString(R.string.status_loading), text(R.id.statusText));
    client.onPageFinished(webView, START);
    assertTrue(shown(R.id.statusText));
    assertEquals(activity.getString(R.string.status_booting), text(R.id.statusText));
    // After 11 seconds the page is still shown, and after 12 the error has appeared, so the
    // timeout falls within that second after onPageFinished.
    advance(11);
    assertTrue(shown(R.id.webView));
    advance(1);
    assertEmptyState(activity.getString(R.string.boot_error_title),
        activity.getString(R.string.boot_error_message, START), true);
  }

  @Test
  public void bootErrorNamesTheLastErrorThePageReported() throws Exception {
    start();
    client.onPageStarted(webView, START, null);
    // This error comes before a new onPageStarted, so the restart discards it.
    console("old", MessageLevel.ERROR);
    client.onPageStarted(webView, START, null);
    console("boom", MessageLevel.ERROR);
    console("slow", MessageLevel.WARNING);
    // The warning and the blank report are both ignored, which leaves "boom" as the last error.
    bridge.reportError("  ");
    assertEquals(activity.getString(R.string.boot_error_with_console_message, "boom"),
        bootErrorAfterFinish());

    client.onPageStarted(webView, START, null);
    bridge.reportError("bundle failed");
    assertEquals(activity.getString(R.string.boot_error_with_console_message, "bundle failed"),
        bootErrorAfterFinish());

    client.onPageStarted(webView, START, null);
    // When no error has been reported, the generic boot message naming the address is shown.
    assertEquals(activity.getString(R.string.boot_error_message, START), bootErrorAfterFinish());
  }

  /** Finishes the page without ready, lets the boot timeout run and returns its message. */
  private String bootErrorAfterFinish() {
    client.onPageFinished(webView, START);
    // Twelve seconds is past the boot timeout measured in the test above.
    advance(12);
    return text(R.id.emptyMessage);
  }

  @Test
  public void reportReadyHidesTheStatusAndStopsTheBootTimeout() throws Exception {
    start();
    client.onPageStarted(webView, START, null);
    // Ready may arrive before or after onPageFinished, and both orders hide the status. A null
    // argument is also accepted.
    bridge.reportReady("ok");
    client.onPageFinished(webView, START);
    assertFalse(shown(R.id.statusText));

    client.onPageStarted(webView, START, null);
    client.onPageFinished(webView, START);
    bridge.reportReady(null);
    assertFalse(shown(R.id.statusText));
    // No error appears even well past the timeout, so reportReady cancelled it.
    advance(13);
    assertTrue(shown(R.id.webView));
    assertFalse(shown(R.id.emptyState));
  }

  @Test
  public void mainFrameLoadErrorsShowTheErrorStateAndSubResourceErrorsDoNot() throws Exception {
    start();
    // An error on a sub-resource leaves the page in view.
    client.onReceivedError(webView, request(START + "logo.png", false), connectionError());
    assertTrue(shown(R.id.webView));
    assertFalse(shown(R.id.emptyState));

    client.onReceivedError(webView, request(START, true), connectionError());
    // The main-frame error state stays in place: the later finish and timeout do not replace it
    // with the boot error.
    client.onPageFinished(webView, START);
    advance(12);
    assertEmptyState(activity.getString(R.string.error_title),
        activity.getString(R.string.error_message, START), true);

    client.onReceivedHttpError(webView, request(START, true),
        new WebResourceResponse("text/html", "utf-8", 503, "Service Unavailable", Map.of(), null));
    assertEmptyState(activity.getString(R.string.error_title),
        activity.getString(R.string.http_error_message, START, 503), true);
  }

  @Test
  public void sslErrorsCancelTheLoad() throws Exception {
    start();
    // A one-element array lets the anonymous handler record the call.
    boolean[] cancelled = {false};
    SslErrorHandler handler = new SslErrorHandler() {
      @Override public void cancel() { cancelled[0] = true; }
      // Any call to proceed makes the test fail.
      @Override public void proceed() { throw new AssertionError("proceeded past an SSL error"); }
    };
    client.onReceivedSslError(webView, handler,
        new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, START));
    assertTrue(cancelled[0]);
    assertEmptyState(activity.getString(R.string.error_title),
        activity.getString(R.string.ssl_error_message, START), true);
  }

  @Test
  public void progressBarFollowsThePageProgress() throws Exception {
    start();
    ProgressBar progress = activity.findViewById(R.id.progressIndicator);
    // Below 100 the bar is shown with the value; at 100 it is hidden.
    chrome.onProgressChanged(webView, 40);
    assertTrue(shown(R.id.progressIndicator));
    assertEquals(40, progress.getProgress());
    chrome.onProgressChanged(webView, 100);
    assertFalse(shown(R.id.progressIndicator));
  }
}
