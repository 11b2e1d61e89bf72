package com.dralator.app.network;

/**
 * Brings a server reply, or a stored hash, to the form the callers compare ("ok", "nok", "none",
 * a hash): HttpRequester ends every line it reads with a line break, so the surrounding
 * whitespace and line breaks are removed.
 */
public class ResponseChecker {

    public String checkResponse(String response) {
        // httpGet gives null when the request fails; it reads as httpPost's "nok"
        return response == null ? "nok" : response.trim();
    }
}
