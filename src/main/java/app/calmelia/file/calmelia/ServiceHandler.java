package app.calmelia.file.calmelia;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends a request to the voting service and returns the reply's body.
 */
public class ServiceHandler {
    public final static int GET = 1;
    public final static int POST = 2;

    /**
     * POSTs the params form-encoded when method is POST, else GETs with them as the query string.
     * Returns the reply's body, or null when the request can't be made or read.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse;
            if (method == POST) {
                HttpPost httpPost = new HttpPost(url);
                if (params != null) {
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                }
                httpResponse = httpClient.execute(httpPost);
            } else {
                if (params != null) {
                    url += "?" + URLEncodedUtils.format(params, "UTF-8");
                }
                httpResponse = httpClient.execute(new HttpGet(url));
            }
            return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        } catch (IOException e) {
            Log.e("ServiceHandler", "Request to " + url + " failed", e);
            return null;
        }
    }
}
