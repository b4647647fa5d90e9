/*
 * Fetches the channel check response with an HTTP GET off the main thread and turns it into a
 * ChannelCheckCallback decision. doInBackground reads the whole body as UTF-8 text from the
 * constructor's URL, not from the execute arguments. onPostExecute parses that text as JSON. It
 * reports onResult with ext.is_third when code is 0, and onFailure otherwise.
 */
package com.branovex.core;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

final class ChannelCheckTask extends AsyncTask<String, Void, String> {
    private String url;
    private ChannelCheckCallback resultCallback;

    ChannelCheckTask(String url, ChannelCheckCallback callback) {
        this.url = url;
        this.resultCallback = callback;
    }

    private String fetchContent() {
        StringBuilder build = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            URL cUrl = new URL(url);
            conn = (HttpURLConnection) cUrl.openConnection();
            // Connecting and reading each wait at most 10 seconds. A timeout throws into the catch
            // below and counts as a failure.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            conn.connect();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), "UTF-8"));
            String temp = null;
            // readLine drops line breaks, so a body spread over several lines is joined into one
            // string, which is still valid JSON input.
            while ((temp = bufferedReader.readLine()) != null) {
                build.append(temp);
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onFailure();
            return null;
        } finally {
            // Also closes the response stream when reading it failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return build.toString();
    }

    @Override
    protected final String doInBackground(String... urls) {
        return fetchContent();
    }

    @Override
    protected final void onPostExecute(String result) {
        // A null result means fetchContent already reported the failure, so nothing more is done
        // here. An empty body fails to parse and ends in onFailure.
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean ret = false;
                // getInt throws when code is missing, and getJSONObject or getBoolean throw when
                // ext or is_third is missing. Each of these ends in onFailure, like any other
                // parse error.
                final int code = jsonObject.getInt("code");
                if (code == 0) {
                    JSONObject object = jsonObject.getJSONObject("ext");
                    ret = object.getBoolean("is_third");
                    resultCallback.onResult(ret);
                } else {
                    resultCallback.onFailure();
                }
            } catch (Exception e) {
                resultCallback.onFailure();
            }
        }
    }
}
