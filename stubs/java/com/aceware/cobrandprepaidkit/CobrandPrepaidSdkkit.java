/*
 * Stand-in for the Aceware co-brand prepaid kit (com.aceware.cobrandprepaidkit), which no registry
 * serves here. Written from this app's calls only. The kit's prepaid wallet service is not
 * reachable from this build, so every service request is answered with onFailure; reading a UPI
 * QR code works on the device and is done for real.
 */
package com.aceware.cobrandprepaidkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class CobrandPrepaidSdkkit {

    /**
     * How a service request ended, with the service's name. A failure carries "message".
     */
    public interface ResponseListener {
        void onSuccess(String service, JsonObject result);

        void onFailure(String service, JsonObject result);
    }

    private ResponseListener responseListener;

    /**
     * context: the screen using the kit.
     */
    public CobrandPrepaidSdkkit(Context context) {
    }

    public void setResponseCall(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * Requests a prepaid service (e.g. "defaultAccount", "GetVpaDetailstxn") for the agent with
     * the service's fields. The answer comes to the listener on the main thread: here always
     * onFailure, as the service is not available.
     */
    public void initService(String agentCode, final String service, ArrayList<String> fields) {
        final ResponseListener listener = responseListener;
        final JsonObject result = new JsonObject();
        result.addProperty("message", "Prepaid service not available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(service, result);
            }
        });
    }

    /**
     * Reads one parameter of a UPI payment QR code, e.g. "pa" (payee address) or "pn" (payee
     * name) of "upi://pay?pa=shop@bank&pn=Shop%20Name", URL-decoded. Returns "" when the text is
     * not a UPI link or has no such parameter.
     */
    public String getUpiQRvalues(String qrText, String key) {
        String text = qrText == null ? "" : qrText.trim();
        int queryStart = text.indexOf('?');
        if (!text.toLowerCase().startsWith("upi://") || queryStart < 0) {
            return "";
        }
        for (String pair : text.substring(queryStart + 1).split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            if (name.equals(key)) {
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                try {
                    return URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return value;
                }
            }
        }
        return "";
    }
}
