/*
 * Wraps Play Billing for three subscription plans behind static methods. init creates one
 * BillingHelper, which connects the billing client lazily: work that needs a connection goes
 * through whenConnected, is queued while the client is not ready and runs after setup succeeds.
 * Each successful connection first re-reads owned subscriptions, and each purchase list read from
 * the client sets the volatile vip flag, acknowledging unacknowledged purchases of the three
 * plans. Plan details and purchase outcomes are posted to the main thread, the latter to whichever
 * PurchaseCallback is set when the post runs.
 */
package com.bp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

/**
 * The subscription (VIP) helper over Play Billing: three plans (month, year, member), their store
 * details, the purchase flow, and the VIP state, which comes only from the subscriptions the
 * billing client reports as purchased.
 */
public class ConnectivityUtils {
    /**
     * Created once by init; the static methods do nothing or report a disconnected service while
     * it is null.
     */
    private static BillingHelper billingHelper;
    /**
     * Read on the main thread when a purchase result arrives; null drops the result.
     */
    private static PurchaseCallback purchaseCallback;

    public interface PlanCallback {
        void onYearLoaded(SkuDetails skuDetails);

        void onMonthLoaded(SkuDetails skuDetails);

        void onMemberLoaded(SkuDetails skuDetails);
    }

    public interface PurchaseCallback {
        void onMessage(String message);

        void onCanceled();

        void onFailed(BillingResult billingResult);

        void onSuccess(BillingResult billingResult);
    }

    public static void init(Context context) {
        // Later calls keep the first helper; the application context is stored so no activity is
        // held.
        if (billingHelper == null) {
            billingHelper = new BillingHelper(context.getApplicationContext());
        }
    }

    public static BillingHelper getBillingHelper() {
        return billingHelper;
    }

    public static boolean isVip() {
        // False before init and until a purchase query has found an owned plan.
        return billingHelper != null && billingHelper.vip;
    }

    public static void queryPlans(PlanCallback callback) {
        // Before init the callback is never called.
        if (billingHelper != null) {
            billingHelper.queryPlans(callback);
        }
    }

    /**
     * Starts the purchase flow; returns the billing response code (0 when the flow started).
     */
    public static int launchPurchase(Activity activity, SkuDetails skuDetails) {
        if (billingHelper == null) {
            // Reports a disconnected service when init has not run, the same code the helper gives
            // while unconnected.
            return BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        }
        return billingHelper.launchPurchase(activity, skuDetails);
    }

    public static void setPurchaseCallback(PurchaseCallback callback) {
        purchaseCallback = callback;
    }

    /**
     * One subscription plan: its store id and title from string resources, and the store details
     * once queryPlans has delivered them.
     */
    public static class Plan {
        private final String sku;
        private final String title;
        /**
         * Null until deliverPlans sets it; written on the main thread.
         */
        private SkuDetails skuDetails;

        Plan(String sku, String title) {
            this.sku = sku;
            this.title = title;
        }

        public SkuDetails getSkuDetails() {
            return skuDetails;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class BillingHelper implements PurchasesUpdatedListener {
        private final Context context;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final BillingClient client;
        private final Plan month;
        private final Plan year;
        private final Plan member;
        /**
         * Work waiting for a connection; guarded by the helper's lock.
         */
        private final List<Runnable> pendingRequests = new ArrayList<>();
        /**
         * True while a startConnection is outstanding, so only one is started at a time.
         */
        private boolean connecting;
        /**
         * Volatile because it is written from billing callbacks and read from any thread through
         * isVip.
         */
        private volatile boolean vip;

        BillingHelper(Context context) {
            this.context = context;
            month = new Plan(context.getString(R.string.billing_sku_month), context.getString(R.string.billing_title_month));
            year = new Plan(context.getString(R.string.billing_sku_year), context.getString(R.string.billing_title_year));
            member = new Plan(context.getString(R.string.billing_sku_member), context.getString(R.string.billing_title_member));
            // Pending purchases are enabled, so onPurchasesUpdated can report a purchase in the
            // PENDING state.
            client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
            // Starts the first connection right away, so the VIP state is known soon after init.
            whenConnected(new Runnable() {
                @Override
                public void run() {
                    refreshPurchases();
                }
            });
        }

        public Plan getMonth() {
            return month;
        }

        public Plan getYear() {
            return year;
        }

        public Plan getMember() {
            return member;
        }

        private synchronized void whenConnected(Runnable request) {
            // When ready the work runs at once on the calling thread, still inside the lock.
            if (client.isReady()) {
                request.run();
                return;
            }
            pendingRequests.add(request);
            connect();
        }

        private synchronized void connect() {
            // A second call while connecting only leaves its work queued for the outstanding
            // setup.
            if (connecting || client.isReady()) {
                return;
            }
            connecting = true;
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    List<Runnable> requests;
                    // The queue is copied and cleared under the lock, then run outside it, so work
                    // that calls back into the helper does not change the list being walked.
                    synchronized (BillingHelper.this) {
                        connecting = false;
                        requests = new ArrayList<>(pendingRequests);
                        pendingRequests.clear();
                    }
                    // On a failed setup the copied work is dropped, not retried; callers such as
                    // queryPlans then never hear back, and a later whenConnected starts a new
                    // connection.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Logger.warn("billing setup failed : " + billingResult.getResponseCode());
                        return;
                    }
                    // Purchases are refreshed before queued work so the VIP flag is current when
                    // it runs.
                    refreshPurchases();
                    for (Runnable r : requests) {
                        r.run();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only the flag is reset; the next whenConnected or launchPurchase call starts
                    // a new connection.
                    synchronized (BillingHelper.this) {
                        connecting = false;
                    }
                    Logger.warn("billing service disconnected");
                }
            });
        }

        private void refreshPurchases() {
            // queryPurchases answers synchronously; a non-OK answer leaves vip unchanged.
            Purchase.PurchasesResult result = client.queryPurchases(BillingClient.SkuType.SUBS);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                updateFromPurchases(result.getPurchasesList());
            }
        }

        private boolean isOwnSku(String sku) {
            // A null sku matches none of the plans, since equals on a null argument returns false.
            return month.sku.equals(sku) || year.sku.equals(sku) || member.sku.equals(sku);
        }

        /**
         * VIP while any of the plans is purchased; new purchases are acknowledged.
         */
        private boolean updateFromPurchases(List<Purchase> purchases) {
            boolean purchased = false;
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // Only purchased states of the three plans count; pending purchases and other
                    // products are skipped.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !isOwnSku(purchase.getSku())) {
                        continue;
                    }
                    purchased = true;
                    if (!purchase.isAcknowledged()) {
                        // Acknowledgement is asynchronous and its result only logged; purchased is
                        // set regardless.
                        acknowledge(purchase);
                    }
                }
            }
            // The flag follows this list alone, e.g. a null or empty list sets it to false.
            vip = purchased;
            return purchased;
        }

        private void acknowledge(Purchase purchase) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            client.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Logger.debug("billing acknowledge : " + billingResult.getResponseCode());
                }
            });
        }

        void queryPlans(final PlanCallback callback) {
            whenConnected(new Runnable() {
                @Override
                public void run() {
                    // Details are queried for all three plans in one subscription request.
                    List<String> skus = new ArrayList<>();
                    skus.add(month.sku);
                    skus.add(year.sku);
                    skus.add(member.sku);
                    SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setSkusList(skus).setType(BillingClient.SkuType.SUBS).build();
                    client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> list) {
                            // A failed query or a null list is only logged and the callback is not
                            // called; an empty list reaches deliverPlans and calls nothing.
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                                Logger.warn("billing sku query failed : " + billingResult.getResponseCode());
                                return;
                            }
                            // Posted so plan fields are written and callbacks run on the main
                            // thread.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    deliverPlans(list, callback);
                                }
                            });
                        }
                    });
                }
            });
        }

        private void deliverPlans(List<SkuDetails> list, PlanCallback callback) {
            // Each returned detail is stored on its plan and reported through the matching method;
            // details for any other id are ignored, and a plan missing from the answer gets no
            // call.
            for (SkuDetails details : list) {
                if (details.getSku().equals(year.sku)) {
                    year.skuDetails = details;
                    if (callback != null) {
                        callback.onYearLoaded(details);
                    }
                } else if (details.getSku().equals(month.sku)) {
                    month.skuDetails = details;
                    if (callback != null) {
                        callback.onMonthLoaded(details);
                    }
                } else if (details.getSku().equals(member.sku)) {
                    member.skuDetails = details;
                    if (callback != null) {
                        callback.onMemberLoaded(details);
                    }
                }
            }
        }

        int launchPurchase(Activity activity, SkuDetails skuDetails) {
            // When not ready it starts connecting and returns SERVICE_DISCONNECTED at once; the
            // purchase is not queued, so the caller must launch again later.
            if (!client.isReady()) {
                connect();
                return BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
            }
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            // The code says whether the flow started; the outcome arrives later in
            // onPurchasesUpdated.
            return client.launchBillingFlow(activity, params).getResponseCode();
        }

        @Override
        public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
            final int code = billingResult.getResponseCode();
            final boolean purchased;
            boolean pending = false;
            // Example: OK with one purchase in PENDING state gives purchased false and pending
            // true, so the callback gets the pending message.
            if (code == BillingClient.BillingResponseCode.OK) {
                purchased = updateFromPurchases(purchases);
                // Pending is looked for only when no plan came out purchased.
                if (!purchased && purchases != null) {
                    for (Purchase purchase : purchases) {
                        pending |= purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
                    }
                }
            } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Already owned means the store holds the subscription; the purchases are re-read
                // and the new VIP flag decides success.
                refreshPurchases();
                purchased = vip;
            } else {
                // Every other code, cancellation included, is sorted out on the main thread by its
                // code.
                purchased = false;
            }
            final boolean isPending = pending;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The callback is read when the post runs, so one set after the purchase
                    // started still receives it.
                    PurchaseCallback callback = purchaseCallback;
                    if (callback == null) {
                        return;
                    }
                    if (purchased) {
                        callback.onSuccess(billingResult);
                    } else if (isPending) {
                        callback.onMessage(context.getString(R.string.billing_purchase_pending));
                    } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                        // A user cancel is reported apart from other failures.
                        callback.onCanceled();
                    } else {
                        callback.onFailed(billingResult);
                    }
                }
            });
        }
    }
}
