/*
 * Translates a piece of text in the background and hands the result to the keyboard service
 * through webTranslate on the main thread. getExtractText stores its arguments in fields, and each
 * GoogleTranslateTask copies them when it is made. That task posts the text to a Google translate
 * endpoint and joins the trans values of every sentences entry. When that parsing fails twice, it
 * posts a RetryTask to the main looper, which starts a MyMemoryTranslateTask with the same text
 * and language pair; webTranslate gets null whenever no text could be joined.
 */
package com.raltevo.keyboardUpd.adapters;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.raltevo.keyboardUpd.conceptual.LatinIME;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebLangTranslate {
    LatinIME ime;
    String tsourceLangCode;
    String ttargetLangCode;
    String ttextToTranslate;
    boolean tisFromSource = true;

    /**
     * The arguments are kept in fields, and each task copies them when it is made, so a second
     * call does not change what an earlier task sends.
     */
    public void getExtractText(LatinIME latinIME, String sourceLangCode, String targetLangCode, String textToTranslate, boolean isFromSource) {
        ime = latinIME;
        ttargetLangCode = targetLangCode;
        tsourceLangCode = sourceLangCode;
        ttextToTranslate = textToTranslate;
        tisFromSource = isFromSource;
        new GoogleTranslateTask().execute(ttextToTranslate);
    }

    /**
     * Takes its parameters in the order text, source code, target code; the pair is sent as
     * "source|target", and the method returns null unless the reply has status 200 and parses.
     */
    private class MyMemoryTranslateTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
        }

        protected String doInBackground(String... params) {
            String responseText = null;
            try {
                HttpResponse response = new DefaultHttpClient().execute(new HttpGet("https://mymemory.translated.net/api/get?q=" + URLEncoder.encode(params[0], "UTF-8") + "&langpair=" + URLEncoder.encode(params[1] + "|" + params[2], "UTF-8")));
                if (response.getStatusLine().getStatusCode() == 200) {
                    responseText = new JSONObject(EntityUtils.toString(response.getEntity())).getJSONObject("responseData").getString("translatedText");
                }
                System.out.println(responseText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseText;
        }

        protected void onPostExecute(String result) {
        }
    }


    private class GoogleTranslateTask extends AsyncTask<String, Void, String> {
        /**
         * RetryTask reads these same copies, so a retry always sends the text and language pair of
         * the request that failed.
         */
        final String sourceLangCode = tsourceLangCode, targetLangCode = ttargetLangCode, textToTranslate = ttextToTranslate;

        protected void onPreExecute() {

        }



        protected String doInBackground(String... params) {
            String translatedText = null;
            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpParams httpParameters = httpClient.getParams();
            // Connect and read timeouts are both 10000 ms, so a stalled request ends with an
            // IOException instead of blocking the background thread.
            httpParameters.setParameter("http.connection.timeout", 10000);
            httpParameters.setParameter("http.socket.timeout", 10000);
            httpParameters.setParameter("http.protocol.content-charset", 10000);
            HttpProtocolParams.setUserAgent(httpParameters, "AndroidTranslate/2.5.3 2.5.3 (gzip)");
            String responseLine = null;
            try {
                // Only the text is URL-encoded; the language codes go into the query string as
                // given.
                String url = "https://translate.google.com/translate_a/t?client=at&sc=1&v=2.0&sl=" + sourceLangCode + "&tl=" + targetLangCode + "&ie=UTF-8&oe=UTF-8&text=" + URLEncoder.encode(params[0], "UTF-8");
                HttpPost httppost = new HttpPost(url);
                HttpResponse response = httpClient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content), 8);
                // Only the first line of the body is read and parsed; when the request throws,
                // responseLine stays null, the parse below fails into the outer catch, and the
                // method returns null.
                responseLine = reader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
                responseLine = null;
            }
            try {
                JSONObject obj = new JSONObject(responseLine);
                // Only indices 0 and 1 do work, so sentences are read only if the object has at
                // least one key. For {"sentences":[{"trans":"Hola "},{"trans":"mundo"}]} the
                // result is "Hola mundo".
                for (int f = 0; f < obj.length(); f++) {
                    if (f == 0) {
                        try {
                            JSONArray jsonarray = obj.getJSONArray("sentences");
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < jsonarray.length(); i++) {
                                sb.append(jsonarray.getJSONObject(i).getString("trans"));
                            }
                            translatedText = sb.toString();
                            System.out.println(translatedText);
                        } catch (Exception e) {
                            // The second attempt skips the last sentences entry, so a final entry
                            // without "trans" no longer spoils the join; with three entries it
                            // reads indices 0 and 1.
                            try {
                                JSONArray jsonarray2 = obj.getJSONArray("sentences");
                                StringBuilder sb2 = new StringBuilder();
                                for (int i2 = 0; i2 < jsonarray2.length() - 1; i2++) {
                                    sb2.append(jsonarray2.getJSONObject(i2).getString("trans"));
                                }
                                translatedText = sb2.toString();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                try {
                                    // The retry is posted to the service's main looper so that the
                                    // new AsyncTask is started from the main thread;
                                    // translatedText stays null on this path.
                                    new Handler(ime.getMainLooper()).post(new RetryTask());
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            }
                        }
                    } else if (f == 1) {
                        try {
                            JSONArray termsarray = obj.getJSONArray("dict").getJSONObject(1).getJSONArray("terms");
                            StringBuilder sb3 = new StringBuilder();
                            int t = 0;
                            while (t < termsarray.length()) {
                                sb3.append(termsarray.getString(t)).append("\n");
                                t++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return translatedText;
        }

        /**
         * Runs on the main thread after doInBackground and passes the result to the service
         * unchanged, null included.
         */
        protected void onPostExecute(String result) {
            Log.i("iamingf", " result  = " + result);
            ime.webTranslate(result);
        }

        /**
         * Being an inner class of the task, it starts MyMemoryTranslateTask with that task's
         * copied values, in the parameter order that task expects.
         */
        class RetryTask implements Runnable {
            RetryTask() {
            }

            public void run() {
                new MyMemoryTranslateTask().execute(textToTranslate, sourceLangCode, targetLangCode);
            }
        }
    }
}
