// Stand-in for the HTTP module of the Fennera ad network's SDK (the ad server and its SDK can't be
// had here). A response as the SDK code reads it: isSuccessful() (2xx code), message() and
// body().string(). The stand-in FenneraHttpService never produces one, since no call reaches a
// server; it is built from the code, message and body given to it.
package com.httpmodule;

import java.io.IOException;

public class FenneraResponse {

    private final int code;
    private final String message;
    private final Body body;

    public FenneraResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body == null ? null : new Body(body);
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public String message() {
        return message;
    }

    public Body body() {
        return body;
    }

    /** The response body; string() gives its text. */
    public static class Body {

        private final String text;

        Body(String text) {
            this.text = text;
        }

        public String string() throws IOException {
            return text;
        }
    }
}
