/*
 * Manages the remove-ads in-app purchase through the Play Billing client and keeps the outcome in
 * shared preferences. attach stores the activity, reloads the static state from preferences and
 * opens a connection. Once setup succeeds, it queries the two SKUs' details and any existing
 * in-app purchases. Results from that query, from onPurchasesUpdated and from acknowledgement move
 * the state through resetBillingState (1), updateUnlockState (2) or storePrices (3); each of these
 * writes the preference and posts "billingStateChange" on the EventBus. A stored oldBoughtState of
 * 4, set by setPurchased, suppresses most resets and error popups. attach must run before any
 * popup path, since all of them use the stored activity.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import identity.Identity;

import tracking.IdReporter;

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

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rewardad.ThankYouPopup;
import rewardad.BillingErrorPopup;

import util.SettingsFactory;
import utils.EventBus;

/**
 * Wraps the given context so it can open shared preferences itself, and serves as both the billing
 * client's purchase listener and its acknowledgement callback.
 */
public final class BillingManager extends ContextWrapper implements PurchasesUpdatedListener,
        AcknowledgePurchaseResponseListener {
    // 1 = not bought, 2 = bought, 3 = prices loaded
    private static int state = 0;
    // 4 marks a purchase set through setPurchased()
    private static int oldState = 0;
    private final Context appContext;
    /**
     * Preferences file named after the package and opened in private mode; every IntPref and
     * StringPref reads and writes here.
     */
    private final SharedPreferences prefs;
    private final String removeAdsSku;
    private final String removeAdsForeverSku;
    /**
     * Both SKU ids, sent together in the details query; onSkuDetailsResponse accepts the answer
     * only if exactly two details come back.
     */
    private final List skuList;
    /**
     * Entry point for callers: its methods read the static state, and it builds managers through
     * SettingsFactory with the private constructor.
     */
    public static final ManagerFactory Companion = new ManagerFactory();
    /**
     * Persisted copy of state (0 by default, then 1, 2 or 3). The error-popup checks read this
     * store, not the static field.
     */
    private final IntPref billingStateStore;
    /**
     * Persisted marker: 4 is written only by setPurchased, and 0 by resetOldState or the default.
     */
    private final IntPref oldBoughtStateStore;
    private final StringPref priceStore;
    private final StringPref priceForeverStore;
    /**
     * Set by attach; popups and billing flows all run on this activity.
     */
    private Activity activity;
    /**
     * Null until startBillingConnection and again after endConnection, which is why each use
     * checks it.
     */
    private BillingClient billingClient;
    /**
     * Details of the first and second SKU results. Both stay null until a details query succeeds,
     * and onUnlockChosen does nothing while the chosen one is null.
     */
    private SkuDetails unlockDetails;
    private SkuDetails futureUnlockDetails;

    /**
     * Maps the BillingClient response code to a state change. Codes -2, 3 and 4 (feature not
     * supported, billing unavailable, item unavailable) reset to not bought, first showing an
     * error popup if the user was stored as bought. Code 0 (OK) unlocks an acknowledged purchase
     * of either SKU, or acknowledges it first. Code 7 (item already owned) unlocks directly. Every
     * other code leaves the state unchanged.
     */
    private final void handlePurchase(BillingResult bR, Purchase p) {
        switch (bR.getResponseCode()) {
            case -2:
            case 3:
            case 4:
                // A purchase marked through setPurchased is never revoked by these failing
                // responses.
                if (oldBoughtStateStore.getValue() == 4) {
                    return;
                }

                if (this.billingStateStore.getValue() == 2) {
                    // The popup is created on the activity's UI thread, whatever thread delivers
                    // the callback.
                    this.activity.runOnUiThread(() -> {
                        showPurchaseErrorDialog(this);
                    });
                }

                this.resetBillingState();
                return;
            case -1:
            case 1:
            case 2:
            case 5:
            case 6:
            default:
                return;
            case 0:
                // Only this manager's two SKUs count; a purchase of any other SKU is ignored.
                for (String skuString : p.getSkus()) {
                    if (this.removeAdsSku.equals(skuString) || this.removeAdsForeverSku.equals(skuString)) {
                        // purchase state 1 is a completed purchase
                        if (p.getPurchaseState() == 1) {
                            if (p.isAcknowledged()) {
                                this.updateUnlockState();
                            } else {
                                // An unacknowledged purchase is not unlocked here. Unlocking waits
                                // for onAcknowledgePurchaseResponse with code 0, which also shows
                                // the thank-you popup.
                                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build();
                                BillingClient client = this.billingClient;
                                if (client != null) {
                                    client.acknowledgePurchase(params, this);
                                }
                            }
                        }
                    }
                }

                return;
            // Already owned: unlocks without an acknowledgement call and without the thank-you
            // popup.
            case 7:
                this.updateUnlockState();
        }
    }

    private static final void showPurchaseErrorDialog(BillingManager manager) {
        BillingErrorPopup popup = new BillingErrorPopup();
        popup.show(manager.activity);
    }

    /**
     * A fragment counts as ready only when it has a view and an activity and is added, attached
     * and not being removed; this keeps onUnlockChosen from launching billing from a fragment that
     * is going away.
     */
    private final boolean isFragmentReady(Fragment fragment) {
        return fragment.getView() != null && !fragment.isRemoving() && fragment.getActivity() != null && !fragment.isDetached() && fragment.isAdded();
    }

    private static final void showWelcomeDialog(BillingManager manager) {
        AppState.INSTANCE.clear();
        ThankYouPopup popup = new ThankYouPopup();
        popup.show(manager.activity);
    }

    /**
     * Writes not bought (1) to both the static field and the preference, then notifies listeners;
     * stored prices are left as they are.
     */
    private final void resetBillingState() {
        BillingManager.state = 1;
        this.billingStateStore.setValue(BillingManager.state);
        EventBus.post("billingStateChange");
    }

    /**
     * Sets state 2, first starting a buyer-id report when the buyer-data preference reads false.
     * The report is asynchronous: the identity request's success listener calls IdSaver later,
     * while state 2 is written right away without waiting for it.
     */
    private final void updateUnlockState() {
        SettingsFactory prefsFactory = AppPrefs.Companion;
        Context applicationContext = this.appContext.getApplicationContext();
        if (!((AppPrefs) prefsFactory.get(applicationContext)).getBuyerDataSentPref().getValue()) {
            // Function object for the success listener, which hands the untyped result through
            // invokeIdSaver; invoke casts it to Identity.Info before reporting the id.
            class IdSaver extends Lambda implements Function1 {
                IdSaver() {
                    super(1);
                }

                public final void save(Identity.Info info) {
                    Context context = BillingManager.this.appContext.getApplicationContext();
                    IdReporter sender = new IdReporter(context);
                    String id = info.getId();
                    sender.reportPurchase(id);
                }

                @Override
                public Object invoke(Object p1) {
                    this.save((Identity.Info) p1);
                    return Unit.INSTANCE;
                }
            }

            Function1 saveId = new IdSaver();
            Identity.Task idTask = Identity.getClient(this.getApplicationContext()).requestInfo();
            idTask.addOnSuccessListener(result -> invokeIdSaver(saveId, result));
        }

        BillingManager.state = 2;
        this.billingStateStore.setValue(BillingManager.state);
        EventBus.post("billingStateChange");
    }

    private static final void invokeIdSaver(Function1 saver, Object result) {
        saver.invoke(result);
    }

    /**
     * Saves both price strings with synchronous commits before setting state 3, so a listener
     * reacting to the event can already read the prices.
     */
    private final void storePrices(String priceUnlockDetails, String priceFuturUnlockDetails) {
        this.priceStore.setValue(priceUnlockDetails);
        this.priceForeverStore.setValue(priceFuturUnlockDetails);
        BillingManager.state = 3;
        this.billingStateStore.setValue(BillingManager.state);
        EventBus.post("billingStateChange");
    }

    /**
     * Builds a new client on each call, with pending purchases enabled and this manager as
     * purchase listener, then connects it.
     */
    private final void startBillingConnection() {
        this.billingClient = BillingClient.newBuilder(this.getApplicationContext()).enablePendingPurchases().setListener(this).build();
        BillingClient client = this.billingClient;
        if (client != null) {
            client.startConnection(new BillingClientStateListener() {
                // Only the first purchase in the list is handled. A null or empty list changes
                // nothing, so a user with no purchases keeps whatever state was stored.
                private void onPurchasesQueried(BillingManager manager, BillingResult result, List purchases) {
                    if (purchases != null && purchases.size() > 0) {
                        manager.handlePurchase(result, (Purchase) purchases.get(0));
                    }
                }

                private void showSetupErrorDialog(BillingManager manager) {
                    BillingErrorPopup popup = new BillingErrorPopup();
                    popup.show(manager.activity);
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // On OK, the SKU details and the existing purchases are queried separately,
                    // and their callbacks may arrive in either order. storePrices is skipped once
                    // the stored state is 2, so prices arriving after an unlock do not undo it.
                    if (billingResult.getResponseCode() == 0) {
                        BillingManager.this.querySkuDetails();
                        BillingClient current = BillingManager.this.billingClient;
                        if (current != null) {
                            BillingManager manager = BillingManager.this;
                            current.queryPurchasesAsync("inapp", (result, purchases) -> onPurchasesQueried(manager, result, purchases));
                        }
                    } else {
                        Activity currentActivity = BillingManager.this.activity;
                        // A setup failure is ignored while the activity is finishing or destroyed:
                        // no popup is shown and no reset happens.
                        if (!currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                            if (BillingManager.this.oldBoughtStateStore.getValue() == 4) {
                                return;
                            }

                            if (BillingManager.this.billingStateStore.getValue() == 2) {
                                BillingManager manager = BillingManager.this;
                                manager.activity.runOnUiThread(() -> {
                                    showSetupErrorDialog(manager);
                                });
                            }

                            BillingManager.this.resetBillingState();
                        }
                    }
                }

                // Disconnects get no handling here; startBillingConnection runs again only from
                // attach.
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * Needs a connected client. If the client is not ready, the state is reset as after a failed
     * setup, unless setPurchased marked the purchase; a null client does nothing.
     */
    private final void querySkuDetails() {
        BillingClient client = this.billingClient;
        if (client != null) {
            boolean ready = client.isReady();
            if (ready) {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(this.skuList).setType("inapp").build();
                client.querySkuDetailsAsync(params,
                        (bR, skuDetailsArrayList) -> onSkuDetailsResponse(this, bR, skuDetailsArrayList));
            } else if (this.oldBoughtStateStore.getValue() != 4) {
                if (this.billingStateStore.getValue() == 2) {
                    this.activity.runOnUiThread(() -> {
                        showNotReadyErrorDialog(this);
                    });
                }

                this.resetBillingState();
            }
        }

    }

    private static final void showNotReadyErrorDialog(BillingManager manager) {
        BillingErrorPopup popup = new BillingErrorPopup();
        popup.show(manager.activity);
    }

    /**
     * Accepts the result only with code 0 and exactly two details. Example: a list with one entry
     * resets to 1 and, if the user was stored as bought, shows an error popup. With two entries,
     * index 0 becomes unlockDetails and index 1 futureUnlockDetails. Prices are then stored only
     * when the stored state is not 2 and oldBoughtState is not 4.
     */
    private static final void onSkuDetailsResponse(BillingManager manager, BillingResult responseCode, List skuDetailsArrayList) {
        if (responseCode.getResponseCode() == 0) {
            if (skuDetailsArrayList == null || skuDetailsArrayList.size() != 2) {
                if (manager.oldBoughtStateStore.getValue() == 4) {
                    return;
                }

                if (manager.billingStateStore.getValue() == 2) {
                    manager.activity.runOnUiThread(() -> {
                        showSkuListErrorDialog(manager);
                    });
                }

                manager.resetBillingState();
                return;
            }

            manager.unlockDetails = (SkuDetails) skuDetailsArrayList.get(0);
            manager.futureUnlockDetails = (SkuDetails) skuDetailsArrayList.get(1);
            if (manager.unlockDetails != null && manager.futureUnlockDetails != null && manager.billingStateStore.getValue() != 2 && manager.oldBoughtStateStore.getValue() != 4) {
                String price = manager.unlockDetails.getPrice();
                String priceFuture = manager.futureUnlockDetails.getPrice();
                manager.storePrices(price, priceFuture);
                return;
            }
        } else {
            // Any nonzero code resets to 1, showing a popup first only if the user was stored as
            // bought.
            if (manager.billingStateStore.getValue() == 2) {
                manager.activity.runOnUiThread(() -> {
                    showSkuQueryErrorDialog(manager);
                });
            }

            manager.resetBillingState();
        }

    }

    private static final void showSkuListErrorDialog(BillingManager manager) {
        BillingErrorPopup popup = new BillingErrorPopup();
        popup.show(manager.activity);
    }

    private static final void showSkuQueryErrorDialog(BillingManager manager) {
        BillingErrorPopup popup = new BillingErrorPopup();
        popup.show(manager.activity);
    }

    public final StringPref getPriceStore() {
        return this.priceStore;
    }

    /**
     * Loads the persisted state into the static field, so ManagerFactory answers correctly before
     * any billing result arrives, then connects.
     */
    public final void attach(Activity ac) {
        this.activity = ac;
        BillingManager.state = this.billingStateStore.getValue();
        this.startBillingConnection();
    }

    /**
     * Clears the setPurchased marker; the bought state itself stays until a later billing result
     * changes it.
     */
    public final void resetOldState() {
        BillingManager.oldState = 0;
        this.oldBoughtStateStore.setValue(BillingManager.oldState);
        EventBus.post("billingStateChange");
    }

    /**
     * Marks the user as bought without any billing transaction. While the marker is 4, the
     * failing-response resets above are skipped and storePrices no longer runs.
     */
    public final void setPurchased() {
        BillingManager.oldState = 4;
        this.oldBoughtStateStore.setValue(BillingManager.oldState);
        this.billingStateStore.setValue(2);
        BillingManager.state = 2;
        EventBus.post("billingStateChange");
    }

    /**
     * Starts the billing flow for the chosen SKU: "presentUnlock" uses the first queried details
     * and "futureUnlock" the second. Any other value, an unready fragment, missing details or a
     * null client does nothing. The outcome comes back through onPurchasesUpdated.
     */
    public final void onUnlockChosen(Fragment frag, String chosenUnlock) {
        if (this.isFragmentReady(frag)) {
            BillingClient client;
            SkuDetails details;
            if ("presentUnlock".equals(chosenUnlock)) {
                details = this.unlockDetails;
                if (details != null) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
                    client = this.billingClient;
                    if (client != null) {
                        client.launchBillingFlow(this.activity, flowParams);
                    }
                }
            } else if ("futureUnlock".equals(chosenUnlock)) {
                details = this.futureUnlockDetails;
                if (details != null) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
                    client = this.billingClient;
                    if (client != null) {
                        client.launchBillingFlow(this.activity, flowParams);
                    }
                }
            }
        }

    }

    /**
     * Results of a billing flow; as with the startup query, only the first purchase is passed to
     * handlePurchase.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (purchases != null && purchases.size() > 0) {
            this.handlePurchase(billingResult, (Purchase) purchases.get(0));
        }

    }

    /**
     * Only a successful acknowledgement unlocks and shows the thank-you popup; otherwise the state
     * is left unchanged.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult responseCode) {
        if (responseCode.getResponseCode() == 0) {
            this.updateUnlockState();
            this.activity.runOnUiThread(() -> {
                showWelcomeDialog(this);
            });
        }

    }

    /**
     * Closes the connection and drops the client, so later calls see null and skip billing work
     * until attach builds a new one.
     */
    public final void endConnection() {
        BillingClient client = this.billingClient;
        if (client != null) {
            client.endConnection();
        }

        this.billingClient = null;
    }

    public final StringPref getPriceForeverStore() {
        return this.priceForeverStore;
    }

    /**
     * Instances come from ManagerFactory. prefs is assigned before any IntPref or StringPref is
     * read, since both read through it.
     */
    private BillingManager(Context appContext) {
        super(appContext);
        this.appContext = appContext;
        SharedPreferences sharedPreferences = this.getSharedPreferences(this.getPackageName(), 0);
        this.prefs = sharedPreferences;
        this.removeAdsSku = "remove_ads";
        this.removeAdsForeverSku = "remove_ads_forever";
        this.skuList = Arrays.asList(new String[]{"remove_ads", "remove_ads_forever"});
        this.billingStateStore = new IntPref("billingState", 0);
        this.oldBoughtStateStore = new IntPref("oldBoughtState", 0);
        this.priceStore = new StringPref("price", "");
        this.priceForeverStore = new StringPref("priceForever", "");
    }

    /**
     * isPending is true for state 3, the value storePrices writes once prices have loaded.
     */
    public static final class ManagerFactory extends SettingsFactory<BillingManager> {
        public final int getState() {
            return BillingManager.state;
        }

        public final boolean isPurchased() {
            return this.getState() == 2;
        }

        public final boolean isPending() {
            return this.getState() == 3;
        }

        private ManagerFactory() {
            super((Function1<Context, BillingManager>) BillingManager::new);
        }
    }

    /**
     * Named int preference backed by prefs; writes use apply, so they show in memory at once and
     * reach disk asynchronously.
     */
    private final class IntPref {
        private final String name;
        private final int defaultValue;

        public IntPref(String n, int defValue) {
            this.name = n;
            this.defaultValue = defValue;
        }

        public final int getValue() {
            return BillingManager.this.prefs.getInt(this.name, this.defaultValue);
        }

        public final void setValue(int v) {
            BillingManager.this.prefs.edit().putInt(this.name, v).apply();
        }
    }

    /**
     * Named string preference; unlike IntPref, its writes use commit, which returns only after the
     * value is written.
     */
    public final class StringPref {
        private final String name;
        private final String defaultValue;

        public StringPref(String n, String defS) {
            this.name = n;
            this.defaultValue = defS;
        }

        public final String getValue() {
            return BillingManager.this.prefs.getString(this.name, this.defaultValue);
        }

        public final void setValue(String v) {
            BillingManager.this.prefs.edit().putString(this.name, v).commit();
        }
    }
}
