// Stand-in for the Fennera ad network's SDK class Utils (the ad server and its SDK can't be had
// here). It answers from the device: dp to px with the display density, whether the network is
// connected (ConnectivityManager) and whether a package is installed (PackageManager); it opens a
// landing URL with ACTION_VIEW, requests a pinned home-screen shortcut (with the app's own icon,
// since the ad's icon lives on the ad server), and sends an impression through FenneraHttpService,
// which fails without touching the network.
package com.fennera.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.fennera.sdk.Url;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class Utils {

    /** The app a bacon ad needs (InterstitialDialog checks it before loading one). */
    private static final String BACON_BROWSER_PACKAGE = "com.nhn.android.search";

    private Utils() {
    }

    public static int convertDpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnectNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens url in a browser (for a bacon ad, in the bacon app when it is installed) and answers
     * the package that handles it, or null when none does.
     */
    public static String getBrowserPackageName(Context context, String url, boolean isBacon) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isBacon && isPackageInstalled(BACON_BROWSER_PACKAGE, context)) {
            intent.setPackage(BACON_BROWSER_PACKAGE);
        }
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        String packageName = info != null && info.activityInfo != null ? info.activityInfo.packageName : null;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogPrint.d("no app opens " + url);
            return null;
        }
        return packageName;
    }

    /** Requests a pinned shortcut labelled name that opens link. */
    public static void makeShortCutAndShow(Context context, String name, String iconUrl, String link) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            LogPrint.d("pinned shortcuts not supported, skipped " + name);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "fennera_" + name)
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(context, context.getApplicationInfo().icon))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    public static void sendAdImpression(Context context, String url, String increaseViewKey,
                                        String target, int count) {
        Map<String, String> params = new HashMap<>();
        params.put("increaseViewKey", increaseViewKey);
        params.put("target", target);
        params.put("count", String.valueOf(count));
        FenneraHttpService.get(context, Url.DOMAIN_PROTOCOL + url, params).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogPrint.d("impression not sent: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogPrint.d("impression sent: " + (response != null && response.isSuccessful()));
            }
        });
    }
}
