package com.norriria.helpers;

public class Enumes {

    /**
     * The outcome of a JSON post, by name in the "Status" entry of APIRequests.OutwardSyncJSON.
     * HTTP_OK is a 200 answer; any other status code is HTTP_ERROR.
     */
    public enum APIResponse {
        HTTP_OK,
        HTTP_ERROR
    }
}
