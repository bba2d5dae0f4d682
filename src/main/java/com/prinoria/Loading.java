package com.prinoria;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.UUID;

public class Loading extends AppCompatActivity {

    private WebView webv;
    final Handler handler = new Handler();

    final String gAppName = "MzU3MS1yb3lhbC12ZWdhcy02";

    SharedPreferences sharedPref;
    Context context;
    static String user_token = "";

    private String getGibberishToken(String seed) {
        Random rnd = new Random();
        Random rnd2 = new Random();
        SharedPreferences gtokenPrefs = context.getSharedPreferences("userGtoken", Context.MODE_PRIVATE);
        if (!gtokenPrefs.contains("Gtoken")) {
            SharedPreferences.Editor prefsEditor = gtokenPrefs.edit();
            char[] chars = seed.concat(seed).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int rndChar = rnd.nextInt(rnd2.nextInt(seed.length() * 1000) + 1);
                chars[i] = (char) ((chars[i] * rndChar) % 48 + 48);
            }
            prefsEditor.putString("Gtoken", String.valueOf(chars));
            prefsEditor.commit();
        }
        if (gtokenPrefs.contains("Gtoken")) {
            return gtokenPrefs.getString("Gtoken", null);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        context = this;

        Log.e("data", "-----------------------------------------------------------------------------------------------");

        user_token = getGibberishToken(gAppName);
        generateToken();
        new TokenReporter().execute();

        new Cfile().execute();
    }

    void generateToken() {
        SharedPreferences sharedPref = getSharedPreferences("c_file_data", MODE_PRIVATE);
        if (!sharedPref.contains("user_token")) {
            SharedPreferences.Editor prefsEditor = getSharedPreferences("c_file_data", MODE_PRIVATE).edit();
            prefsEditor.putString("user_token", UUID.randomUUID().toString());
            prefsEditor.apply();
        }
        user_token = sharedPref.getString("user_token", "");
    }

    public class downloadReport extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL obj = new URL("");
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                int response = con.getResponseCode();

                if (response == HttpURLConnection.HTTP_OK) {
                    SharedPreferences.Editor prefsEditor = sharedPref.edit();
                    prefsEditor.putInt("reported_install", 1);
                    prefsEditor.commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    private class Cfile extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String url = "https://tokens-one.example/ana_con_token.php?apn=" + Base64.encodeToString(decodeBase64(gAppName).getBytes(), Base64.NO_WRAP) + "&ut=" + Base64.encodeToString(user_token.getBytes(), Base64.NO_WRAP);
            String result = "";
            HttpURLConnection conn = null;
            try {
                URL obtainURL = new URL(url);
                conn = (HttpURLConnection) obtainURL.openConnection();
                conn.connect();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            } catch (Exception e) {
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            checkString(result);
        }
    }


    private class TokenReporter extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String url = "https://reports-two.example/server/toap.php?apn=" + decodeBase64(gAppName) + "&ut=" + user_token + "&fr=android_native";
            String result = "";
            HttpURLConnection conn = null;
            try {
                URL obtainURL = new URL(url);
                conn = (HttpURLConnection) obtainURL.openConnection();
                conn.connect();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    public void checkString(String result) {
        if (result == null || result.equals("")) {
            startProgram();
        } else {
            if (result.charAt(0) == '#') { // a leading '#' shows the bundled page
                startProgram();
            } else {
                if (result.contains("http://www.bundled-site.example")) {
                    startProgram();
                } else {
                    if (result.contains("http://") || result.contains("https://")) {
                        Intent browser = new Intent(Intent.ACTION_VIEW);
                        browser.setData(Uri.parse(result));
                        startActivity(browser);
                        finish();
                    }
                }
            }
        }
    }


    private String decodeBase64(String input) {
        byte[] decode = {};
        try {
            decode = Base64.decode(input.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
        }
        return new String(decode);
    }

    private void startProgram() {
        webv = (WebView) findViewById(R.id.webv);
        webv.setWebViewClient(new myBrowser());
        webv.getSettings().setLoadsImagesAutomatically(true);
        webv.getSettings().setJavaScriptEnabled(true);
        webv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        String url = getString(R.string.url_name);
        webv.loadUrl(url);
    }

    private class myBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }


}
