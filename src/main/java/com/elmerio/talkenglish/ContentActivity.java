/*
 * Shows one lesson's stored HTML content in a web view: the launching intent supplies a table
 * index and a JSON object, and a background task uses its "id" to read the content from the
 * database. The task then wraps the content in a page whose text colour follows the night-mode
 * setting, and loads it. The task's result, the saved text size and the dark-mode flag all feed
 * the same web view. MP3 links tapped in the page are played instead of followed. Changing the
 * text size from the menu saves the new size and rebuilds the page.
 */
package com.elmerio.talkenglish;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.elmerio.talkenglish.database.DatabaseIO;
import com.elmerio.talkenglish.database.KEYConstants;
import com.elmerio.talkenglish.listener.CallbackListener;
import com.elmerio.talkenglish.parent.BASEActivity;
import com.elmerio.talkenglish.player.ProPlayer;
import com.elmerio.talkenglish.util.DialogUtil;
import com.elmerio.talkenglish.util.StorageUtil;

import org.json.JSONObject;

/**
 * Implements the key-constants interface, so its constants can be used without qualification.
 */
public class ContentActivity extends BASEActivity implements KEYConstants {
    @BindView(R.id.webView) ObservableWebView webView;
    @BindView(android.R.id.empty) ProgressBar progressBar;
    @BindView(R.id.adsView) LinearLayout adsView;

    private JSONObject jsonObject;
    /**
     * Read only by the background query; when extras exist, Bundle.getInt replaces this with the
     * passed value, or 0 if the key is missing.
     */
    private int tableIndex = 24;

    @Override protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.web_content);
        // Must run after setContentView and before initViews, since the bound view fields are null
        // until then.
        ButterKnife.bind(this);
        initViews();
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void initViews() {
        // 웹뷰 초기화
        webView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        // This starts the database task before the WebViewClient is set, but its onPostExecute is
        // posted to the main thread and so runs after initViews returns.
        this.getExtras();//데이터 세팅
        // The activity itself is registered as the listener for the web view's scroll events.
        webView.setScrollViewCallbacks(this);

        // 폰트사이즈 저장하여 불러오기
        String font_size = StorageUtil.loadString(getApplicationContext(), "WEB_TEXT_SIZE", WebSettings.TextSize.NORMAL.name());
        // The saved string must be the exact name of a TextSize constant such as NORMAL, or
        // valueOf throws IllegalArgumentException.
        webView.getSettings().setTextSize(WebSettings.TextSize.valueOf(font_size));

        //WebViewClient allows you to handle onPageFinished and override Url loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Always returns true, so the web view never navigates on its own. Only http links
            // ending in lowercase ".mp3" are acted on, and they are played in place.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("http://") && url.endsWith(".mp3")) {
                    // For example, a path /AudioTE1/Lesson.mp3 becomes
                    // /audio871/AudioTE1/Lesson.mp3, and the lowercasing below turns it into
                    // /audio871/audiote1/lesson.mp3.
                    String url_mod = url.replace("/AudioTE1", "/audio871/AudioTE1");
                    ProPlayer proPlayer = new ProPlayer(getApplicationContext(), null);
                    proPlayer.play(url_mod.toLowerCase());
                }
                return true;
            }
        });
    }

    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                tableIndex = extras.getInt("TABLE_INDEX");
                // Throws if "EXTRAS" is missing or is not valid JSON; the catch below then skips
                // loading, so the page stays empty.
                jsonObject = new JSONObject(extras.getString("EXTRAS"));
                new GetDataAsyncTask().execute(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the raw content in a full UTF-8 HTML page that scales images to the screen width and
     * asks the page to refresh itself after 1800 seconds. If anything throws, the part already
     * built is still returned.
     */
    private String processHtmlWithObject(String body) {
        StringBuilder ret = new StringBuilder("<!DOCTYPE html>");
        try {
            ret.append("<html>");
            ret.append("<head>");
            ret.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
            ret.append("<style type='text/css'>img { max-width: 100%; width: auto; height: auto; }</style>");
            ret.append("<meta http-equiv=\"REFRESH\" content=\"1800\" />");
            ret.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\" />");
            ret.append("</head>");
            ret.append("<body>");

            boolean darkMode = StorageUtil.loadBool(getApplicationContext(), "NIGHT_MODE", false);
            String fontColor = (darkMode) ? "#ffffff" : "#000000";
            // Only the exact text "#000000" is swapped. For example, color="#000000" becomes
            // color="#FFFFFF", but other spellings of black are left as they are.
            String modBody = (darkMode) ? body.replace("#000000", "#FFFFFF") : body;
            ret.append("<p><font color=\"" + fontColor + "\">" + modBody + "<font/></p>");

            ret.append("</body>");
            ret.append("</html>");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    @Override public void finish() {
        // The starting intent is returned unchanged.
        setResult(RESULT_CANCELED, getIntent());
        super.finish();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.content, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_text_size:
                try {
                    Dialog dialog = DialogUtil.textSizeDialog(ContentActivity.this, new CallbackListener.DialogListener() {
                        @Override public void onCallback(String result) {
                            String oldSize = StorageUtil.loadString(
                                    getApplicationContext(), "WEB_TEXT_SIZE", WebSettings.TextSize.NORMAL.name());
                            // The page is only rebuilt and the size only saved when the choice
                            // differs from the stored one, so picking the current size does
                            // nothing.
                            if (!oldSize.equals(result)) {
                                if (webView != null) {
                                    webView.getSettings().setTextSize(WebSettings.TextSize.valueOf(result));
                                    // Reruns the whole database read and HTML build so the page is
                                    // redrawn at the new size.
                                    new GetDataAsyncTask().execute();
                                }
                                StorageUtil.storeString(getApplicationContext(), "WEB_TEXT_SIZE", result);
                            }
                        }
                    });
                    if (dialog != null) dialog.show();
                } catch (Exception e) {
                    // ignore
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onPreExecute shows the spinner, doInBackground reads and formats the content off the main
     * thread, and onPostExecute sets the title, loads the page and shows the banner.
     */
    private class GetDataAsyncTask extends AsyncTask<Context, Void, String> {
        @Override protected String doInBackground(Context... params) {
            try {
                int id = jsonObject.getInt("id");
                String content = DatabaseIO.database(getApplicationContext()).getContentWithId(id, tableIndex);
                return processHtmlWithObject(content);
            } catch (Exception e) {
                e.printStackTrace();
                // A null result makes onPostExecute skip loading the page but still hide the
                // spinner and request the ad.
                return null;
            }
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                setTitle(jsonObject.getString("title"));
                if (!TextUtils.isEmpty(result)) {
                    // A null base URL means relative links in the content have no host to resolve
                    // against.
                    webView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
                }
                progressBar.setVisibility(View.GONE);
                admobBanner(getApplicationContext(), adsView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
