/*
 * Shows a privacy policy bundled as an app asset in a WebView, after applying the stored theme and
 * locale the same way the other activities do. Links tapped in the page go to other apps through
 * ACTION_VIEW, except one exact privacy URL, which the WebView loads itself.
 */
package com.minono.mylist.activities;

import app.ui2.LocaleHelper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.minono.mylist.R;

public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            setTheme(getResources().getIdentifier(AppContext.ThemePrefs.getStringPref(R.string.pk_theme, getResources().getResourceName(R.style.AppTheme_Teal)), "style", getPackageName()));
        }catch(Exception e){
            AppContext.ThemePrefs.setStringPref(R.string.pk_theme, getResources().getResourceName(R.style.AppTheme_Teal));
            setTheme(R.style.AppTheme_Teal);
        }
        LocaleHelper.applySavedLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView myWebView = (WebView)findViewById(R.id.webView1);
        myWebView.setWebViewClient(new PrivacyWebViewClient());
        // These settings let the page, loaded from a file URL, read other file URLs. With
        // universal access, its scripts may also reach content from any origin.
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        myWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        myWebView.loadUrl(Uri.parse("file:///android_asset/privacy_policy").toString());
    }

    class PrivacyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Only this exact string returns false, which lets the WebView open it in place; every
            // other URL is sent out as an intent.
            if("https://www.google.com/policies/privacy".equals(uri.toString())) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // When no installed app handles the link's scheme, the policy page stays as it is.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            // Returning true stops the WebView from loading the URL, whether or not an app
            // accepted it.
            return true;
        }
    }
}
