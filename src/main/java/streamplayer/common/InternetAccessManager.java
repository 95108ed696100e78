/*
 * Fetches the text at a URL on a background thread with URLAccessTask and hands the result, with
 * the task's tag, to HandleRetJSON on the main thread. Failures in the fetch reach HandleRetJSON
 * as an empty string instead of an exception. readJSONStream wraps a UTF-8 stream or a string in
 * an android.util.JsonReader to parse such replies.
 */
package streamplayer.common;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetAccessManager {
	private final String TAG = this.getClass().getName();

	public String Base_URL = "";

    public class URLAccessTask extends AsyncTask<String, Void, String> {

        /**
         * Tag passed back to HandleRetJSON with the result so one handler can tell requests apart;
         * empty when the no-argument constructor is used.
         */
        private String TaskTAG = "";

        public URLAccessTask() {
            super();
        }

        public URLAccessTask(final String taskGetUserid) {
            TaskTAG = taskGetUserid;
        }

        @Override
        protected String doInBackground(final String... params) {
            // Only the first parameter is used; no parameters, a null URL or an empty URL all give
            // "" without a network call.
            int nCount = params.length;
            if (nCount == 0)
                return "";

            String InputURL = params[0];

            if (InputURL == null || InputURL.length() == 0)
                return "";

            try {
                final URL url = new URL(InputURL);
                final StringBuilder total = new StringBuilder();

                // Up to 3 attempts, each with 10 s connect and read timeouts. A non-200 reply tries again,
                // and any IOException ends all attempts and returns "".
                for (int retry = 0; retry < 3; retry++) {
                    final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    try {
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setReadTimeout(10000);
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            String line;
                            final BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                            try {
                                while ((line = br.readLine()) != null) {
                                    // readLine drops line breaks, so a body of "a", newline, "b"
                                    // comes back as "ab".
                                    total.append(line);
                                }
                            } finally {
                                br.close();
                            }
                            return total.toString();
                        }
                    } finally {
                        // disconnect runs on every attempt, including the one that returns its
                        // body.
                        urlConnection.disconnect();
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(final String result) {
            String s = "";
            try {
                // The result is encoded with the platform default charset and decoded as UTF-8. If
                // that throws, the error is logged and HandleRetJSON is not called.
                s = new String(result.getBytes(),"UTF-8");
                HandleRetJSON(TaskTAG,s);
            } catch (UnsupportedEncodingException e) {
                Log.e("utf8", "conversion", e);
            }
        }
    }

	public void LoginThread(final String InputURL) {

    }

    public JsonReader readJSONStream(final InputStream in)
            throws IOException {
        // Decodes the stream as UTF-8; closing the returned reader also closes the stream.
        return new JsonReader(new InputStreamReader(in, "UTF-8"));
    }

    public JsonReader readJSONStream(final String JSONStr)
            throws IOException {
        return new JsonReader(new StringReader(JSONStr));
    }

	public void HandleRetJSON(final String TaskTag, final String RetJSON) {

	}
}
