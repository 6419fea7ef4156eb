package com.norriria.webservices;

import android.content.Context;

import com.norriria.helpers.Enumes;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Requests to the bank's server. The String calls never return null: they return the reply body
 * on 200, and also on 401 and 403 when the server sends one, as it carries the session status as
 * JSON. Any other status comes back as its number, e.g. "500", and a request that fails before
 * an answer as "900"; callers turn such codes into text with HelperFunctions.respMessage.
 */
public class APIRequests {

    Context ctx;
    public static final int STATUS_OK = 200;
    /**
     * Stands for a request that threw before a status was read, as in the registration screens.
     */
    private static final int STATUS_NO_RESPONSE = 900;

    public APIRequests(Context context) {
        this.ctx = context;
    }

    /**
     * Posts the pairs as a URL-encoded form.
     */
    public String postRequest(String url, List<? extends NameValuePair> nameValuePairs) {
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            return execute(post);
        } catch (Exception exception) {
            ErrorReporting.reportError(exception, getClass().getName(), regUser());
            return Integer.toString(STATUS_NO_RESPONSE);
        }
    }

    /**
     * The registration screens' form post; the same request and answers as postRequest.
     */
    public String registrationRequest(String url, List<? extends NameValuePair> nameValuePairs) {
        return postRequest(url, nameValuePairs);
    }

    /**
     * GET with appKey and macID added to the query, after any query the URL already has.
     */
    public String APIGetReq(String url, String appKey, String macId) {
        try {
            String query = "appKey=" + URLEncoder.encode(appKey, "UTF-8")
                    + "&macID=" + URLEncoder.encode(macId, "UTF-8");
            HttpGet get = new HttpGet(url + (url.contains("?") ? "&" : "?") + query);
            return execute(get);
        } catch (Exception exception) {
            ErrorReporting.reportError(exception, getClass().getName(), regUser());
            return Integer.toString(STATUS_NO_RESPONSE);
        }
    }

    /**
     * Posts the object as a JSON body. Returns "Status", the name of an Enumes.APIResponse
     * (HTTP_OK for 200), and "Result", the reply body; null when no answer came.
     */
    public HashMap<String, String> OutwardSyncJSON(String url, JSONObject jsonObject) {
        HttpClient client = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(url);
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            entity.setContentType("application/json");
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            HashMap<String, String> result = new HashMap<String, String>();
            result.put("Status", (status == STATUS_OK ? Enumes.APIResponse.HTTP_OK : Enumes.APIResponse.HTTP_ERROR).name());
            result.put("Result", response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8"));
            if (status != STATUS_OK) {
                ErrorReporting.reportError(new Exception("Status Not OK"), getClass().getName(), regUser(), "Response code: " + status + " , " + result.get("Result"));
            }
            return result;
        } catch (Exception exception) {
            ErrorReporting.reportError(exception, getClass().getName(), regUser());
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private String execute(HttpUriRequest request) throws Exception {
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // A file (a PDF certificate or statement) is read one char per byte, so that its callers'
            // getBytes("ISO-8859-1") writes back the very bytes sent.
            HttpEntity entity = response.getEntity();
            String mime = entity == null ? "" : ContentType.getOrDefault(entity).getMimeType();
            String body = entity == null ? "" : EntityUtils.toString(entity,
                    mime.equals("application/pdf") || mime.equals("application/octet-stream") ? "ISO-8859-1" : "UTF-8");
            if (status == STATUS_OK || ((status == 401 || status == 403) && !body.isEmpty())) {
                return body;
            }
            ErrorReporting.reportError(new Exception("Status Not OK"), getClass().getName(), regUser(), "Response code: " + status + " , " + body);
            return Integer.toString(status);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * The registered user's name for error reports. Some screens pass no context.
     */
    private String regUser() {
        return ctx == null ? null : new HelperFunctions(ctx).getCustomerName();
    }
}
