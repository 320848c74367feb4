// Stand-in for the Fennera ad network's SDK class CommonUtils (the ad server and its SDK can't be
// had here). getFenneraAdData requests ad data through FenneraHttpService, whose calls fail without
// touching the network, so the callback gets onFailure ("no fill"). The other helpers compute from
// what they are given: default request parameters, a URL's query parameter, a price with thousands
// separators, whether an activity can show a dialog, a per-site-code count in SpManager, the
// average colour of a bitmap (0xffffff for an empty or all-white one), and the bacon data that the
// last list download stored ("" when none was stored).
package com.fennera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.fennera.manager.FenneraHttpService;
import com.fennera.manager.SpManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Callback;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static Map<String, String> getDefaultParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("package", context.getPackageName());
        String adid = SpManager.getString(context, "Key.ADID");
        if (!TextUtils.isEmpty(adid)) {
            params.put("adid", adid);
        }
        return params;
    }

    /**
     * Requests the ad data of siteCode. The two flags are passed by the callers with meanings the
     * stand-in does not use; a non-negative imageLimit is sent as a parameter.
     */
    public static void getFenneraAdData(Context context, String siteCode, Map<String, String> params,
                                        boolean firstFlag, int imageLimit, boolean secondFlag,
                                        Callback callback) {
        Map<String, String> query = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        if (imageLimit >= 0) {
            query.put("imageLimit", String.valueOf(imageLimit));
        }
        Uri.Builder url = Uri.parse(Url.DOMAIN_PROTOCOL + "www.mediacategory.com/servlet/API/ver2.0/JSON/sNo/"
                + siteCode).buildUpon();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            url.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        FenneraHttpService.get(context, url.build().toString(), query).enqueue(callback);
    }

    /** The value of the query parameter name in url, or "" when it has none. */
    public static String getParameter(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            String value = Uri.parse(url).getQueryParameter(name);
            return value == null ? "" : value;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** "1234567" -> "1,234,567"; anything that is not a number comes back as it was. */
    public static String getCommaNumeric(String number) {
        if (number == null) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(number.trim());
            return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /** Whether context is (or wraps) an activity that is still running with its window attached. */
    public static boolean isActivityVisible(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing()
                && !activity.isDestroyed()
                && activity.getWindow() != null
                && activity.getWindow().getDecorView().getWindowToken() != null;
    }

    /** Counts one more exposure for the site code siteCode. */
    public static void setApFrequency(Context context, String siteCode) {
        String key = "Key.AP_FREQUENCY_" + siteCode;
        SpManager.setLong(context, key, SpManager.getLong(context, key) + 1);
    }

    /** The average colour of bitmap as 0xRRGGBB; 0xffffff for a missing or empty bitmap. */
    public static int setPalette(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return 0xffffff;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int stepX = Math.max(1, width / 32);
        int stepY = Math.max(1, height / 32);
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < height; y += stepY) {
            for (int x = 0; x < width; x += stepX) {
                int c = bitmap.getPixel(x, y);
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
                n++;
            }
        }
        return (int) (((r / n) << 16) | ((g / n) << 8) | (b / n));
    }

    /** The bacon ad data stored by the last list download, or "" when none is stored. */
    public static String getBaconData(Context context) {
        return SpManager.getString(context, "Key.BACON_URL_LIST_DATA");
    }
}
