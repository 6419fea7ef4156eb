/*
 * Posts a date range, account number and appKey as a URL-encoded form, and returns the reply body
 * for a 200 or 403, or the fixed text "error" for any other status and for any exception. Each
 * call builds its own HTTP client, and the finally block shuts its connection manager down on
 * every path. Failures go to ErrorReporting with the customer name read once at construction.
 */
package com.norriria.webservices;

import android.content.Context;
import android.util.Log;

import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Fetches an account's transactions between two dates for the passbook history screen.
 */
public class ParserTranscnFromTo {

    Context ctx;
    public static final int STATUS_OK = 200;
    /**
     * Cached in the constructor and used in every error report this instance makes.
     */
    private final String regUser;

    public ParserTranscnFromTo(Context context) {
        this.ctx = context;
        regUser = new HelperFunctions(ctx).getCustomerName();
    }

    /**
     * params: url, from date, to date, account number, appKey, posted as the fields fromDate,
     * toDate, acNo and appKey. Returns the body on 200 or 403, and "error" otherwise, which the
     * screen shows as no transactions.
     */
    public String getTrnscnFromTo(String... params) {
        // A fresh client per call, so calls share no connections or cookies.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(params[0]);
        HttpResponse response;
        int status;
        String responseTxt;

        // The field order and names must match what the server reads; params[1] to params[4] map
        // to them in order.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair("fromDate", params[1]));
        nameValuePairs.add(new BasicNameValuePair("toDate", params[2]));
        nameValuePairs.add(new BasicNameValuePair("acNo", params[3]));
        nameValuePairs.add(new BasicNameValuePair("appKey", params[4]));

        try {
            // No charset is given here, unlike APIRequests, so the library's default form encoding
            // applies to the values.
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = client.execute(post);
            status = response.getStatusLine().getStatusCode();

            // A 403 body is handed back just like a 200 one, leaving the caller to read whatever
            // the server put in it.
            if (status == STATUS_OK || status == 403) {
                responseTxt = EntityUtils.toString(response.getEntity());
                Log.d("response", responseTxt);
                return responseTxt;
            } else {
                // The body is read only to add it to the error report; the method then falls
                // through to "error".
                responseTxt = EntityUtils.toString(response.getEntity());
                ErrorReporting.reportError(new Exception("Status Not OK"), getClass().getName(), regUser, "Response code: " + status + " , " + responseTxt);
            }
        } catch (Exception exception) {
            ErrorReporting.reportError(exception, getClass().getName(), regUser);
            Log.d("from program:==>", "error" + exception.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
        // Reached after any status other than 200 or 403, and after any exception.
        return "error";
    }
}
