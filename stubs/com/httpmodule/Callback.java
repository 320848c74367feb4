// Stand-in for the HTTP module of the Fennera ad network's SDK (the ad server and its SDK can't be
// had here). Callback receives the outcome of Call.enqueue; with the stand-in FenneraHttpService it
// always gets onFailure.
package com.httpmodule;

import java.io.IOException;

public interface Callback {

    void onFailure(Call call, IOException e);

    void onResponse(Call call, FenneraResponse response);
}
