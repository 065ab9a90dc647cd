/*
 * Wraps the in-app billing service (API version 3, item type "inapp") in setup, inventory,
 * purchase and consume calls. startSetup must run first, since it creates the mService that every
 * other call uses. Inventory queries and consumes run on a new thread and report back through
 * mHandler on the main looper. The purchase flow opens the store's buy screen and finishes when
 * the activity forwards its result to handleActivityResult. mAsyncOperation is shared by all
 * three: flagStartAsync refuses a second operation until flagEndAsync clears it. Purchase data is
 * taken only after its RSA signature verifies against the app's public key.
 */
package com.welvario.android.swyftapi.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3) for IABManager: setup, the owned
 * items and SKU details, the purchase flow and consuming. A purchase is taken only when its
 * signature verifies with the app's public key. One async operation runs at a time; the
 * inventory query and consuming run on a worker thread and answer on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Negative codes are this helper's own errors, kept apart from the store's codes, where 0
     * means success.
     */
    private static final int BAD_RESPONSE = -1002;
    private static final int VERIFICATION_FAILED = -1003;
    private static final int SEND_INTENT_FAILED = -1004;
    private static final int USER_CANCELLED = -1005;

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so callbacks posted through it run on the UI thread whichever
     * thread posts them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InAppBillingService mService;
    private boolean mDebugLog;
    /**
     * Name of the running async operation, or null when none runs; it is read and written only
     * inside the synchronized flag methods.
     */
    private String mAsyncOperation;
    /**
     * Kept so that handleActivityResult can tell the purchase result apart from other activity
     * results.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context outlives any activity passed in, so holding it does not keep
        // that activity alive.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mService = new InAppBillingService();
        // A response of 0 means billing version 3 for in-app items is supported. Any other code
        // reaches the listener as a failed result, which is delivered synchronously on the calling
        // thread.
        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
        listener.onIabSetupFinished(new IabResult(response,
                response == 0 ? "Setup successful." : "Error checking for billing v3 support."));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener, final List<String> moreSkus) {
        // Throws IllegalStateException before any thread starts if another operation is still
        // running.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                final IabResult result = queryInventory(inv, moreSkus);
                // The flag is cleared on the worker thread before the listener is posted, so the
                // listener may start the next operation right away.
                flagEndAsync();
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        }).start();
    }

    private IabResult queryInventory(Inventory inv, List<String> skus) {
        try {
            // The null continuation token asks for the owned items from the start of the list.
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != 0) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are parallel: entry i of each belongs to the same
            // purchase. One bad signature fails the whole refresh, and the purchases added before
            // it stay in inv.
            for (int i = 0; i < data.size(); i++) {
                if (!verifyPurchase(data.get(i), signatures.get(i))) {
                    return new IabResult(VERIFICATION_FAILED, "Purchase signature verification failed.");
                }
                inv.addPurchase(new Purchase(data.get(i)));
            }
            Bundle query = new Bundle();
            // Details are requested only for the SKUs the caller names; owned items are not added
            // to this list.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            response = details.getInt("RESPONSE_CODE");
            if (response != 0) {
                return new IabResult(response, "Error refreshing inventory (querying prices of items).");
            }
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                inv.addSkuDetails(new SkuDetails(json));
            }
            return new IabResult(0, "Inventory refresh successful.");
        } catch (JSONException e) {
            return new IabResult(BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        flagStartAsync("launchPurchaseFlow");
        // The request code and listener are kept for handleActivityResult, which runs when the
        // store's screen returns.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        if (response != 0) {
            // Each early exit clears the flag itself, because no activity result will arrive to
            // clear it.
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        try {
            // The buy screen's result comes back to act's onActivityResult with requestCode, and
            // the activity must pass it on to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Takes the store's answer to the purchase flow; returns false when the result is not for it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one arriving before any purchase flow has set the
        // listener, is left to the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        // Outcomes are checked in order: a cancel or missing data, then a non-zero store code,
        // then the signature, and only then is the JSON parsed. A missing RESPONSE_CODE extra
        // reads as 0 and passes. For example, RESULT_OK with RESPONSE_CODE 1 gives a failed result
        // with code 1 and no purchase.
        if (resultCode != Activity.RESULT_OK || data == null) {
            result = new IabResult(USER_CANCELLED, "User canceled.");
        } else if (data.getIntExtra("RESPONSE_CODE", 0) != 0) {
            result = new IabResult(data.getIntExtra("RESPONSE_CODE", 0), "Problem purchasing item.");
        } else if (!verifyPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            result = new IabResult(VERIFICATION_FAILED, "Signature verification failed.");
        } else {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
                result = new IabResult(0, "Success");
            } catch (JSONException e) {
                result = new IabResult(BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        // The listener gets a null purchase for every outcome except success.
        mPurchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                // mToken is the purchaseToken read from the purchase JSON, and the store
                // identifies the item to consume by it.
                int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
                flagEndAsync();
                final IabResult result = new IabResult(response, "Consume of sku " + purchase.getSku());
                // A null listener is allowed: the consume still runs and the flag is still
                // cleared.
                if (listener != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            listener.onConsumeFinished(purchase, result);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Public so that callers can clear the flag themselves. It is synchronized with flagStartAsync
     * so that worker threads and the main thread see one value.
     */
    public synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = null;
    }

    private synchronized void flagStartAsync(String operation) {
        if (mAsyncOperation != null) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Decodes the base64 X.509 public key, then checks the SHA1withRSA signature over the exact
     * bytes of the purchase JSON. Any exception, for instance from a malformed key or signature or
     * a null argument, is logged and counts as a failed check.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase signature verification failed: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
