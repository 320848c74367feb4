// Stand-in for the Fennera ad network's SDK class BaconImageRequestListener (the ad server and its
// SDK can't be had here). InterstitialDialog hides itself while a bacon ad's app image loads and
// hands this listener to that load. When the image arrives it shows the dialog again if the
// activity can still show it, unless the image is blank (average colour 0xffffff), which fails
// the load with "No Image"; a failed image load fails it the same way. Each failure is reported
// once (the dialog's isFail) and dismisses the dialog.
package com.fennera.sdk;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fennera.manager.LogPrint;

class BaconImageRequestListener implements RequestListener<Drawable> {

    private final InterstitialDialog dialog;
    private final boolean isBacon;
    private final String groupName;
    private final String siteUrl;
    private final ImageView imageView;

    BaconImageRequestListener(InterstitialDialog dialog, boolean isBacon, String groupName,
                              String siteUrl, ImageView imageView) {
        this.dialog = dialog;
        this.isBacon = isBacon;
        this.groupName = groupName;
        this.siteUrl = siteUrl;
        this.imageView = imageView;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
        if (!isBacon) {
            return false;
        }
        if (resource instanceof BitmapDrawable
                && CommonUtils.setPalette(((BitmapDrawable) resource).getBitmap()) == 0xffffff) {
            fail("blank image for " + groupName + " (" + siteUrl + ")");
            return true;
        }
        if (CommonUtils.isActivityVisible(dialog.mContext) && dialog.getWindow() != null) {
            // The dialog was hidden (Dialog.hide()) while the image loaded; showing its window
            // again undoes that.
            dialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                boolean isFirstResource) {
        fail("image of " + groupName + " (" + siteUrl + ") failed: " + (e == null ? model : e.getMessage()));
        imageView.setImageDrawable(null);
        return true;
    }

    private void fail(String why) {
        LogPrint.d("BaconImageRequestListener", why);
        if (dialog.mInterstitialAdCallback != null && !dialog.isFail) {
            dialog.isFail = true;
            dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
        }
        dialog.dismiss();
    }
}
