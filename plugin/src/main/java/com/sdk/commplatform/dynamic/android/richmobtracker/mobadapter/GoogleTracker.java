/*
 * Sends app statistics to Google Analytics through the SimpleRichMobTracker interface. Each
 * constructor gets the shared GoogleAnalytics instance, creates one Tracker for an app key, and
 * configures it. The app key is either passed in or read from the manifest meta-data
 * "GOOGLE_APPKEY". Each reporting method first calls checkStatistics and returns silently if it
 * fails; otherwise it builds a hit with HitBuilders and sends it through that tracker. Values
 * stored with tracker.set, such as "&av" and "&uid", stay on the tracker and go with later hits.
 * Crash reporting is switched by creating or resetting a GAErrorHandler while holding a lock on
 * this object.
 */
package com.sdk.commplatform.dynamic.android.richmobtracker.mobadapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.sdk.commplatform.dynamic.android.richmobtracker.util.RichMobLogger;

/**
 * Classe tracker Google.
 */
public class GoogleTracker extends SimpleRichMobTracker {

    /**
     * Shared singleton from GoogleAnalytics.getInstance; checkStatistics treats a null value as
     * statistics being unavailable.
     */
    private GoogleAnalytics analytics;
    /**
     * Created on the first tagCaughtException call and reused after that.
     */
    private StandardExceptionParser exceptionParser;

    /**
     * Non-null only while crash reporting is enabled; it is changed only inside the synchronized
     * block of setCrashReportEnabled.
     */
    GAErrorHandler errorHandler;
    /**
     * Every hit from this class goes through this tracker, so fields set on it apply to all later
     * hits.
     */
    Tracker tracker;

    /**
     * If the manifest has no key, readAppKey returns null and that null is passed to newTracker as
     * it is.
     */
    public GoogleTracker(Context context) {
        //  Inizializzo oggetto google analytics.
        analytics = GoogleAnalytics.getInstance(context);
        //  Inizializzo tracker sull'appkey presa dall'app.
        tracker = analytics.newTracker(readAppKey(context));
        tracker.set("useSecure", "0");
        tracker.enableAdvertisingIdCollection(true);
        // Set on the shared singleton, so the dispatch period (in seconds) applies to every
        // tracker of the app, not only this one.
        GoogleAnalytics.getInstance(context).setLocalDispatchPeriod(15);
    }

    /**
     * A null appKey falls back to the manifest key, which makes this behave like the one-argument
     * constructor.
     */
    public GoogleTracker(Context context, String appKey) {
        //  Inizializzo oggetto google analytics.
        analytics = GoogleAnalytics.getInstance(context);
        //  Inizializzo tracker sull'appkey indicata o presa dall'app.
        if (appKey == null) appKey = readAppKey(context);
        tracker = analytics.newTracker(appKey);
        tracker.set("useSecure", "0");
        tracker.enableAdvertisingIdCollection(true);
        GoogleAnalytics.getInstance(context).setLocalDispatchPeriod(15);
    }

    /**
     * Returns null when the package is not found, the manifest has no meta-data, or the key is
     * absent; in the first and last cases it logs a debug message.
     */
    private static String readAppKey(Context context) {
        String result = null;
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (app != null) {
                result = app.metaData != null ? app.metaData.getString("GOOGLE_APPKEY") : null;
                if (result == null) {
                    RichMobLogger logger = RichMobLogger.getInstance();
                    logger.d("Could not read APPKEY meta-data from AndroidManifest.xml.");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            RichMobLogger logger = RichMobLogger.getInstance();
            logger.d("Could not read APPKEY meta-data from AndroidManifest.xml.");
        }
        return result;
    }

    @Override
    protected boolean checkStatistics() {
        // The superclass check runs first, so statistics that are turned off short-circuit before
        // analytics is examined.
        if(!super.checkStatistics()) return false;
        return  (analytics !=null);
    }

    //  Controllo se statistiche abilitate.
    @Override
    public void setAppVersion(String appVersion) {
        if (checkStatistics() == false) return;
        // A null or empty version is ignored, so any value set earlier stays in place.
        if (appVersion != null && appVersion.length() != 0) {
            tracker.set("&av", appVersion);
        }

    }

    @Override
    public void setCrashReportEnabled(Context context, boolean enabled) {
        synchronized (this) {
            if (enabled) {
                // Enabling twice keeps the existing handler, so a second one is never installed.
                if (errorHandler == null) errorHandler = new GAErrorHandler(this, context);
            } else {
                if (errorHandler != null) {
                    // The handler is reset before the reference is dropped, so enabling again
                    // creates a fresh one.
                    errorHandler.resetErrorHandler();
                    errorHandler = null;
                }
            }
        }
    }

    @Override
    public void setCustomDimension(int index, String value) {
        if (checkStatistics() == false) return;
        // An index of zero or below is ignored. The dimension is not stored on the tracker; it is
        // sent with its own screen view hit, so setCustomDimension(2, "x") produces one hit that
        // carries dimension 2.
        if (index > 0) {
            tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(index, value).build());
        }
    }

    //  Invio la custom metric con uno screenview.
    public void setCustomMetric(int index, float value) {
        if (checkStatistics() == false) return;
        if (index > 0) tracker.send(new HitBuilders.ScreenViewBuilder().setCustomMetric(index, value).build());
    }

    //  Se gestire il log.
    @Override
    public void setLogEnabled(boolean logEnabled) {
        // The superclass is updated even when analytics is null; the Google logger level changes
        // only when analytics exists.
        super.setLogEnabled(logEnabled);

        if (analytics != null) {
            if (logEnabled) {
                analytics.getLogger().setLogLevel(0);
            } else {
                analytics.getLogger().setLogLevel(3);
            }
        }
    }

    //  Applicazione id utente.
    @Override
    public void setUserId(String userId) {
        if (checkStatistics() == false) return;
        // Like setAppVersion, a null or empty id leaves the previous user id on the tracker.
        if (userId != null && userId.length() != 0) {
            tracker.set("&uid", userId);
        }
    }

    //  Se l'eccezione è fatale.
    @Override
    public void tagCaughtException(Context context, Exception exception, Boolean fatal) {
        if (checkStatistics() == false) return;
        if (exceptionParser == null) exceptionParser = new StandardExceptionParser(context, null);
        // The description is built from the exception and the name of the calling thread.
        String exceptionDescription = exceptionParser.getDescription(Thread.currentThread().getName(), exception);
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(exceptionDescription)
                .setFatal(fatal)
                .build());
    }

    @Override
    public void tagEvent(String category, String action, String label, Long value) {
        if (checkStatistics() == false) return;
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label);
        // The value is optional; when it is null, the event is sent without one.
        if (value != null) event.setValue(value);
        tracker.send(event.build());
    }

    @Override
    public void tagScreen(String screenName) {
        if (checkStatistics() == false) return;
        // The screen name is set on the tracker so the screen view hit carries it.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Clears the screen-name field after sending, so later hits of other types do not inherit
        // it.
        tracker.set("&cd", null);
    }

    @Override
    public void tagTiming(String category, Long intervalInMilliseconds, String name, String label) {
        if (checkStatistics() == false) return;
        // intervalInMilliseconds is unboxed by setValue, so callers must pass a non-null value.
        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setValue(intervalInMilliseconds)
                .setVariable(name)
                .setLabel(label)
                .build());
    }


    //  Metodo per invio elemento transazione a google.
    //  @param  sku id del prodotto.
    //  @param  name nome prodotto.
    //  @param  category categoria del prodotto.
    //  @param  brand marca del prodotto.
    //  @param  variant variante del prodotto.
    //  @param  price prezzo.
    //  @param  quantity quantità.
    //  @param  transactionId id transazione.
    //  @param  transactionName opzioni di checkout.
    @Override
    public void tagTransaction(
            String sku,
            String name,
            String category,
            String brand,
            String variant,
            Double price,
            Integer quantity,
            String transactionId,
            String transactionName) {

        //  Se statistiche non abilitate ritorno.
        if (checkStatistics() == false) return;

        //  Creo effettivamente la transazione.
        Product product = new Product()
                .setId(sku)
                .setName(name)
                .setCategory(category)
                .setBrand(brand)
                .setVariant(variant)
                .setPrice(price)
                .setQuantity(quantity);

        // Always uses the "checkout" action; transactionName is sent as the checkout options.
        ProductAction productAction = new ProductAction("checkout")
                .setTransactionId(transactionId)
                .setCheckoutOptions(transactionName);

        // The single product and its action ride on a screen view hit, so each call reports one
        // product line. Price and quantity are unboxed by Product, so they must be non-null.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);

        //  Invio l'hit.
        tracker.send(builder.build());
}

}
