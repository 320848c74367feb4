// Stand-in for the Fennera ad network's SDK class AdapterObject (the ad server and its SDK can't be
// had here). A mediation adapter as InterstitialDialog uses it: whether its ad is loaded, and
// show() answering whether it could show it. No adapter exists here, so nothing implements it.
package com.fennera.manager;

public abstract class AdapterObject {

    public abstract boolean isAdLoad();

    public abstract boolean show();
}
