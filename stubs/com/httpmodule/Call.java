// Stand-in for the HTTP module of the Fennera ad network's SDK (the ad server and its SDK can't be
// had here). A Call is one prepared request; enqueue hands its outcome to the Callback later.
package com.httpmodule;

public interface Call {

    void enqueue(Callback callback);
}
