/*
 * Shows a sticky Yandex Mobile Ads banner on the main screen or in a dialog. showBanner picks the
 * target BannerAdView, sizes it and, unless banners are switched off, posts postBanner on a shared
 * Handler, which later builds the request and loads the ad. The static fields mAdView and
 * currentAdUnitId are shared between the two, so postBanner acts on whatever view the latest
 * showBanner call selected.
 */
package calbero.beep.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;

import calbero.beep.R;
import calbero.beep.data.App;

@SuppressWarnings("ConstantConditions")
public class Ads {

    /**
     * Holds the banner view picked by the most recent showBanner call; getAdSize and postBanner
     * both read it, so it must be set before either runs.
     */
    public static BannerAdView mAdView;

    /**
     * Created lazily on the first enabled banner request and then reused, so delayed posts run on
     * the looper of the thread that first created it.
     */
    public static Handler mAdHandler;

    public static final Runnable postBanner = new Runnable() {
        public void run() {
            try {
                // Both values are read when the runnable runs, not when it was posted, so they
                // reflect the state 200 ms after posting.
                if (currentAdUnitId != null && mAdView != null) {
                    AdRequest adRequest = new AdRequest.Builder(currentAdUnitId).build();

                    // Only successful loads and failures are logged; clicks and impressions are
                    // ignored.
                    mAdView.setBannerAdEventListener(new BannerAdEventListener() {

                        @Override
                        public void onAdLoaded() {
                            Log.d(YANDEX_MOBILE_ADS_TAG, "Banner loaded");
                        }

                        @Override
                        public void onAdFailedToLoad(final AdRequestError error) {
                            Log.d(YANDEX_MOBILE_ADS_TAG, String.valueOf(error));
                        }

                        @Override
                        public void onAdClicked() {
                            // Event notification (optional).
                        }

                        @Override
                        public void onImpression(ImpressionData impressionData) {
                            // Event notification (optional).
                        }
                    });

                    // Loading a banner ad.
                    mAdView.loadAd(adRequest);
                }
            } catch (Throwable t) {
            }
        }
    };

    public static final String YANDEX_MOBILE_ADS_TAG = "YandexMobileAds";

    private static String currentAdUnitId;

    // Get the ad size
    private static BannerAdSize getAdSize(Context context) {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // A view that has not been measured yet reports 0 here, which triggers the
        // full-screen-width fallback below.
        int adWidthPixels = mAdView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }

        // Converts pixels to density-independent units, e.g. 1080 px at density 2.75 gives 392.7,
        // which rounds to 393.
        int adWidth = Math.round(adWidthPixels / displayMetrics.density);
        return BannerAdSize.sticky(context, adWidth);
    }

    // Show banner on main screen or in dialog
    public static void showBanner(Context applicationContext, Activity activity, View v, int type) {

        currentAdUnitId = "R-M-9760130-1"; // ID блока
        MobileAds.initialize(applicationContext, () -> {
            // This method is called when initialization is completed.
        });

        // Screen type
        if (type == 0) {
            mAdView = activity.findViewById(R.id.banner_ad_view);
        }
        // Any other type, or type 1 with a null view, leaves mAdView as it was after the previous
        // call.
        if (type == 1 && v != null) {
            mAdView = v.findViewById(R.id.banner_ad_view_dialog);
        }

        try {

            // If findViewById returned null, this throws, and the catch below leaves the screen
            // without a banner for this call.
            mAdView.setAdSize(getAdSize(applicationContext));
            // Banners start enabled only when the package calbero.beep.pro is absent, and
            // App.ProCheck() returning true turns them off as well.
            boolean bannerOn = !isPackageInstalled("calbero.beep.pro", activity.getPackageManager());

            // Disable pro
            if (App.ProCheck()) bannerOn = false;

            // Enable banners
            if (bannerOn && !App.ProCheck()) {
                if (mAdHandler == null) {
                    mAdHandler = new Handler();
                }
                // Each enabled call adds another post, and every post loads whichever view mAdView
                // holds when it runs.
                mAdHandler.postDelayed(postBanner, 200);
            }

        } catch (Throwable t) {
        }

    }

    /**
     * Only NameNotFoundException maps to false; any other exception reaches the caller's catch.
     */
    private static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
