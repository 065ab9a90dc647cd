/*
 * Wraps the in-app billing helper in a lazily created singleton that keeps the current context,
 * SKU, payload and helper across asynchronous callbacks. setupIAB creates the helper and starts
 * setup. On success, the inventory is queried for the SKUs built by getSkuList, and
 * mGotInventoryListener stores the result. When the IsConsumeIabProduct resource is true, the
 * listener runs consumeProduct before re-querying and reporting success. Purchases go through
 * purchaseDialog, which records the SKU and payload before launching the flow so that
 * mPurchaseFinishedListener can check both. Results reach the stored context by casting it to
 * IABSetupNotifier or IABPurchaseStatusNotifier, so that context must be an Activity implementing
 * them.
 */
package com.welvario.android.swyftapi.iab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.activities.Splash;
import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.util.GlobalUtil;
import com.welvario.android.swyftapi.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class IABManager {
    private static IABManager instance;
    protected String TAG = "IABGlobal";
    private IabHelper mHelper;
    /**
     * Latest inventory handed to mGotInventoryListener. It is null until the first query returns,
     * and consumeProduct and updateIsPaidGroupInDatabase read it through the singleton.
     */
    private Inventory inventory;
    private Context context;
    private String payload;
    private String sku;
    /**
     * Selects the failure-dialog variant: when true, Cancel in the setup and inventory failure
     * dialogs finishes the Activity; when false, Cancel only closes the dialog.
     */
    private boolean fromSplash;
    /**
     * Becomes true once consumeProduct reaches its re-query step. While it is false,
     * mGotInventoryListener calls consumeProduct instead of successIAB. Nothing in this class
     * resets it, including nullifyReferences.
     */
    private boolean hasConsumed;
    /**
     * Shown by skuNotAvailableDialog; answering Yes restarts purchaseDialog with the test_sku
     * resource.
     */
    private static final String MSG_SKU_NOT_REGISTERED = "SKU not registered on Google Play Console." + "Do you want launch test purchase?";

    private IABManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards;
     * nullifyReferences clears its fields but keeps the object.
     */
    public static IABManager getInstance() {
        if (instance == null) {
            instance = new IABManager();
        }
        return instance;
    }

    public IabHelper getmHelper() {
        return mHelper;
    }

    /**
     * Setting null is how the manager marks itself disposed: the setup, inventory and purchase
     * callbacks return early when getmHelper() is null.
     */
    public void setmHelper(IabHelper mHelper) {
        this.mHelper = mHelper;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Dialogs are built on this context, and the code casts it to Activity, IABSetupNotifier and
     * IABPurchaseStatusNotifier, so it has to be an Activity implementing both interfaces.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public boolean isFromSplash() {
        return fromSplash;
    }

    public void setFromSplash(boolean fromSplash) {
        this.fromSplash = fromSplash;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Chooses the splash or non-splash inventory-failure dialog from the flag stored by setupIAB;
     * purchaseDialog calls it when no helper exists.
     */
    public void complain(String message) {
        complainInventryQueryFailure(message,
                isFromSplash());
    }

    public void complainPurchaseFailure(String message) {

        alertPurchaseFailure(message);
    }

    private void alertPurchaseFailure(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Retry first releases the helper's async flag, then relaunches using the SKU and payload
        // stored by purchaseDialog and the same request code 1001 as the first attempt.
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                resetIABPurchaseProcess();
                if (IABManager.getInstance().getmHelper() != null) {
                    IABManager.getInstance().getmHelper().launchPurchaseFlow((Activity) getContext(), getSku(), 1001, mPurchaseFinishedListener, getPayload());
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Logs the message, then picks the dialog by the parameter rather than the stored flag. Both
     * dialogs offer a Retry that re-queries the inventory with a freshly built SKU list.
     */
    public void complainInventryQueryFailure(String message,
                                             boolean isFromSplash) {
        Log.e(TAG, "**** PokeMon IAB Error: " + message);
        if (isFromSplash) {
            complainInventryQueryFailureFromSplash(message);
        } else {
            complainInventryQueryFailureFromServiceOrActivity(message);
        }
    }

    private void complainInventryQueryFailureFromServiceOrActivity(String message) {
        Log.e(TAG, "**** PokeMon IAB Error: " + message);
        alertInventryQueryFailureForServiceOrActivity("Error: " + message);
    }

    private void complainInventryQueryFailureFromSplash(String message) {
        Log.e(TAG, "**** PokeMon IAB Error: " + message);
        alertInventryQueryFailureForSplash("Error: " + message);
    }

    private void alertInventryQueryFailureForSplash(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The retry reuses mGotInventoryListener, so a successful retry continues down the
                // normal consume-or-success path.
                mHelper.queryInventoryAsync(mGotInventoryListener, getSkuList());
            }
        });
        // In the splash variant, Cancel ends the Activity instead of leaving it waiting on an
        // inventory query that will not be repeated.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((Activity) context).finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void alertInventryQueryFailureForServiceOrActivity(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mHelper.queryInventoryAsync(mGotInventoryListener, getSkuList());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Uses the same splash/non-splash split as inventory failures, but Retry rebuilds the helper
     * from scratch through setupIAB rather than re-querying.
     */
    public void complainSetupFailure(String message) {
        Log.e(TAG, "**** PokeMon IAB Error: " + message);
        if (isFromSplash()) {
            complainSetupFailureFromSplash(message);
        } else {
            complainSetupFailureFromServiceOrActivity(message);
        }
    }

    /**
     * Uses the passed context, not the stored one, and offers only Cancel, which finishes that
     * Activity. The billing helper and the singleton's fields are left untouched.
     */
    public void restoreFailure(String message, final Context context) {
        Log.e(TAG, "**** PokeMon Restore Error: " + message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((Activity) context).finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void complainSetupFailureFromServiceOrActivity(String message) {
        Log.e(TAG, "**** PokeMon IAB Error: " + message);
        alertSetupFailureFromServiceOrActivity("Error: " + message);
    }

    private void complainSetupFailureFromSplash(String message) {
        Log.e(TAG, "**** PokeMon IAB Error: " + message);
        alertSetupFailureFromSplash("Error: " + message);
    }

    private void alertSetupFailureFromServiceOrActivity(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setupIAB(context, true);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void alertSetupFailureFromSplash(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // setupIAB replaces mHelper with a new helper and restarts the whole
                // setup-then-inventory sequence.
                setupIAB(context, true);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((Activity) context).finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Releases the helper's async lock so that a new purchase flow can be launched
    private void resetIABPurchaseProcess() {
        if (IABManager.getInstance().getmHelper() != null) {
            // Called before each launchPurchaseFlow in this file so that an async operation still
            // flagged as running does not block the new launch.
            IABManager.getInstance().getmHelper().flagEndAsync();
        }
    }

    /**
     * Stores context, payload and SKU on the singleton before showing the dialog. The Buy handler
     * and mPurchaseFinishedListener read them back through the getters, not the parameters.
     */
    public void purchaseDialog(final Context context, String sku,
                               final String payload) {
        this.setContext(context);
        this.setPayload(payload);
        this.setSku(sku);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Do you want to buy this pack?");
        builder.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Rechecks the stored context at click time, since nullifyReferences can clear it
                // while the dialog is open.
                if (getContext() != null) {
                    if (Util.isNetworkAvailable(getContext())) {
                        if (IABManager.getInstance().getmHelper() != null) {
                            resetIABPurchaseProcess();
                            IABManager.getInstance().getmHelper()
                                    .launchPurchaseFlow((Activity) getContext(),
                                            getSku(), 1001,
                                            mPurchaseFinishedListener,
                                            getPayload());
                        } else {
                            // A missing helper is reported through complain(), so the message
                            // lands in the inventory-failure dialog chosen by the fromSplash flag.
                            complain("Oops! Something went wrong. Please try again.");
                        }
                    } else {
                        Toast.makeText(getContext(), "No Internet Connection!",
                                Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each call builds a new helper. Context and fromSplash are stored before setup starts because
     * the setup callback and the failure dialogs read them from the fields.
     */
    public void setupIAB(Context context, boolean isFromSplash) {
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(context,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        setmHelper(mHelper);
        setContext(context);
        setFromSplash(isFromSplash);
        /*
         * Set this to true to enable verbose logging. Make sure you don't enable this
         * in production.
         */
        mHelper.enableDebugLogging(false);

        // startIABSetup reads the helper back through getmHelper(), so it has to run after the
        // fields above are set.
        startIABSetup();

        Log.d(TAG, "Starting setup.");


    }

    private void startIABSetup() {
        // The listener runs once setup completes. A failed setup shows the setup-failure dialog,
        // and a helper cleared meanwhile stops the flow. Otherwise the inventory is queried only
        // when the network is available.
        getmHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complainSetupFailure("Problem setting up in-app billing: "
                            + result);
                    return;
                }


                // Have we been disposed of in the meantime? If so,
                // quit.
                if (getmHelper() == null)
                    return;

                // IAB is fully set up. Now, let's get an inventory of
                // stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                if (Util.isNetworkAvailable(getContext())) {
                    getmHelper().queryInventoryAsync(mGotInventoryListener,
                            getSkuList());
                } else {
                    // Offline after a successful setup, the user only sees a toast; neither
                    // successIAB nor failIAB reaches the Activity.
                    Toast.makeText(getContext(), "No Internet Connection!",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Stores the inventory before the disposal check, so even a result arriving after
     * nullifyReferences replaces the cached one. A failure calls failIAB. A success either runs
     * consumeProduct, which sets hasConsumed and re-queries with this same listener, or calls
     * successIAB. With consumption enabled and the network up, the first result therefore consumes
     * and the second reports success.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            setInventory(inventory);
            // Have we been disposed of in the meantime? If so, quit.
            if (getmHelper() == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                ((IABSetupNotifier) context).failIAB();
                return;

            }

            Log.d(TAG, "Query inventory was successful.");

            // IsConsumeIabProduct is a boolean resource, so consumption at start-up is switched on
            // or off without code changes.
            if (context.getResources().getBoolean(
                    R.bool.IsConsumeIabProduct)) {
                if (!hasConsumed) {
                    consumeProduct(context);
                } else {
                    ((IABSetupNotifier) context).successIAB();
                }
            } else {
                ((IABSetupNotifier) context).successIAB();
            }
        }
    };

    /**
     * Compares with equals against the payload stored by purchaseDialog, so the purchase must
     * carry exactly the string passed to launchPurchaseFlow.
     */
    private boolean verifyDeveloperPayload(Purchase p, String payload) {
		/*
         * TODO: verify that the developer payload of the purchase is correct. It will be the same
		 * one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase and verifying it here
		 * might seem like a good approach, but this will fail in the case where the user purchases
		 * an item on one device and then uses your app on a different device, because on the other
		 * device you will not have access to the random string you originally generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different between them, so that
		 * one user's purchase can't be replayed to another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app wasn't the one who
		 * initiated the purchase flow (so that items purchased by the user on one device work on
		 * other devices owned by the user).
		 * 
		 * Using your own server to store and verify developer payloads across app installations is
		 * recommended.
		 */

        return p.getDeveloperPayload().equals(payload);
    }

    /**
     * Checks run in a fixed order: disposal, then the billing result, then the payload, then the
     * SKU. successPurchase is called only when the returned SKU equals the stored one; a different
     * SKU produces no callback at all.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: "
                    + purchase);

            // if we were disposed of in the meantime, quit.
            if (IABManager.getInstance().getmHelper() == null)
                return;

            // failPurchase receives the formatted result text, and the implementing Activity
            // decides how to present it.
            if (result.isFailure()) {
                ((IABPurchaseStatusNotifier) context).failPurchase("Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase, getPayload())) {
                ((IABPurchaseStatusNotifier) context).failPurchase("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");

            if (purchase.getSku().equals(getSku())) {
                ((IABPurchaseStatusNotifier) context).successPurchase();
            }
        }
    };

    /**
     * The test_sku string resource selects one of two modes. When it equals the static test ID
     * android.test.purchased, only that test purchase is consumed. Otherwise, every group across
     * all packs whose SKU has both details and a purchase in the cached inventory, with state 0 or
     * 2, is consumed. Both modes end by setting hasConsumed and re-querying, or by calling failIAB
     * when offline.
     */
    public void consumeProduct(final Context context) {
        if (getContext() != null && getContext().getResources().getString(R.string.test_sku).equals("android.test.purchased")) {
            if (inventory != null && inventory.hasPurchase("android.test.purchased")) {
                mHelper.consumeAsync(inventory.getPurchase("android.test.purchased"), new IabHelper.OnConsumeFinishedListener() {

                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        // The consume result is not inspected; only the network check decides
                        // between re-querying and failIAB.
                        if (Util.isNetworkAvailable(getContext())) {
                            hasConsumed = true;
                            getmHelper().queryInventoryAsync(mGotInventoryListener, getSkuList());
                        } else {
                            Toast.makeText(getContext(), "No Internet Connection!",
                                    Toast.LENGTH_LONG).show();
                            ((IABSetupNotifier) getContext()).failIAB();
                        }
                        // This toast appears on both paths, including the offline one.
                        Toast.makeText(context, "product android.test.purchased consumed", Toast.LENGTH_LONG).show();
                    }
                });

            } else {
                // No test purchase is owned, so there is nothing to consume and the method goes
                // straight to the re-query.
                if (Util.isNetworkAvailable(getContext())) {
                    hasConsumed = true;
                    getmHelper().queryInventoryAsync(mGotInventoryListener, getSkuList());
                } else {
                    Toast.makeText(getContext(), "No Internet Connection!",
                            Toast.LENGTH_LONG).show();
                    ((IABSetupNotifier) getContext()).failIAB();
                }
                Toast.makeText(context, "product android.test.purchased consumed", Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                // Packs and groups are read through the application context held by FacebookSdk
                // rather than the stored Activity context.
                Cursor cursorAllPacks = SwyftDBManager.getInstance(FacebookSdk
                        .getApplicationContext()).getAllPacks();
                ArrayList<Pack> packs = new ArrayList<Pack>();
                // On a read failure, failIAB is called and the loop below sees the initial empty
                // list, so execution still reaches the re-query.
                try {
                    packs = DbUtil.getObjectListFromTable(cursorAllPacks, new Pack());
                } catch (Exception e) {
                    e.printStackTrace();
                    ((IABSetupNotifier) getContext()).failIAB();
                }

                for (int i = 0; i < packs.size(); i++) {
                    ArrayList<Group> groups = new ArrayList<Group>();
                    Cursor cursorGroups = SwyftDBManager.getInstance(FacebookSdk
                            .getApplicationContext()).getGroupByPackId(packs.get(i).getId());
                    try {
                        groups = DbUtil.getObjectListFromTable(cursorGroups, new Group());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ((IABSetupNotifier) getContext()).failIAB();
                    }
                    //sort tiers with tier order
                    Collections.sort(groups);
                    for (int j = 0; j < groups.size(); j++) {
                        final Group object = groups.get(j);
                        /*check if product is queried (added in inventory) or not */
                        if (IABManager.getInstance().getInventory().getSkuDetails(object
                                .getSKU()) != null && IABManager.getInstance().getInventory().getPurchase(object
                                .getSKU()) != null) {
                            // purchase state 0 = purchased, 2 = refunded
                            if ((IABManager.getInstance().getInventory().getPurchase(object
                                    .getSKU()).getPurchaseState() == 0
                                    || IABManager.getInstance().getInventory().getPurchase(object
                                    .getSKU()).getPurchaseState() == 2)
                                    && IABManager.getInstance().getInventory() != null && IABManager
                                    .getInstance().getInventory().hasPurchase(object
                                    .getSKU())) {
                                // Passing null registers no completion callback. The 5000 ms sleep
                                // is the only spacing between consumes and blocks the calling
                                // thread: 3 matching SKUs add 15 s before the re-query.
                                IABManager.getInstance().getmHelper()
                                        .consumeAsync(IABManager.getInstance().getInventory().getPurchase(object
                                                .getSKU()), null);
                                Thread.sleep(5000);
                            }
                        }
                    }
                }
                // Set whether or not any consume happened or finished, so the next inventory
                // result goes to successIAB.
                hasConsumed = true;
                if (Util.isNetworkAvailable(getContext())) {
                    getmHelper().queryInventoryAsync(mGotInventoryListener, getSkuList());
                } else {
                    Toast.makeText(getContext(), "No Internet Connection!",
                            Toast.LENGTH_LONG).show();
                    ((IABSetupNotifier) getContext()).failIAB();
                }
                Toast.makeText(context, "products  consumed", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                ((IABSetupNotifier) getContext()).failIAB();
            }

        }

    }

    /**
     * Reads only active packs. Every group whose SKU has details and a purchase in state 0 has its
     * type rewritten. Each group is then written back with updateGroup, changed or not. A
     * reflection exception from DbUtil stops the whole pass and is only logged.
     */
    public void updateIsPaidGroupInDatabase(Context context) {
        Cursor cursorAllPacks = SwyftDBManager.getInstance(FacebookSdk
                .getApplicationContext()).getActivePacks();
        try {
            ArrayList<Pack> packs = DbUtil.getObjectListFromTable(cursorAllPacks, new Pack());
            for (int i = 0; i < packs.size(); i++) {
                Cursor cursorGroups = SwyftDBManager.getInstance(FacebookSdk
                        .getApplicationContext()).getGroupByPackId(packs.get(i).getId());
                ArrayList<Group> groups = DbUtil.getObjectListFromTable(cursorGroups, new Group());
                //sort tiers with tier order
                Collections.sort(groups);
                for (int j = 0; j < groups.size(); j++) {
                    Group object = groups.get(j);
                    /*check if product is queried (added in inventory) or not */
                    if (IABManager.getInstance().getInventory() != null) {
                        if (IABManager.getInstance().getInventory().getSkuDetails(object
                                .getSKU()) != null && IABManager.getInstance().getInventory().getPurchase(object
                                .getSKU()) != null) {
                            // purchase state 0 = purchased, 2 = refunded
                            if (IABManager.getInstance().getInventory().getPurchase(object
                                    .getSKU()).getPurchaseState() == 0) {
                                // Example: an owned group of type Paid_With_Ad is saved as
                                // Free_With_Ad. Any other type, such as Free, is saved unchanged.
                                if (object.getType().equals("Paid")) {
                                    object.setType("Free");
                                } else if (object.getType().equals("Paid_With_Ad")) {
                                    object.setType("Free_With_Ad");
                                }

                            }
                        }
                    }
                    SwyftDBManager.getInstance(context).updateGroup(object);
                }
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds Splash.dataLock while building the value, so the call waits for any other code holding
     * that lock. Day, time of day and year are hard-coded in local time. Milliseconds are not set,
     * so they carry over from the moment Calendar.getInstance() ran. A return of -1 marks an
     * error.
     */
    public long getFeaturedPackExpiryTimeInMillis(Context context) {
        synchronized (Splash.dataLock) {
            long time;
            try {
                Calendar calender = Calendar.getInstance();
                calender.set(Calendar.DAY_OF_MONTH, 21);
                calender.set(Calendar.MONTH, Calendar.JUNE);
                calender.set(Calendar.YEAR, 2016);
                calender.set(Calendar.HOUR_OF_DAY, 23);
                calender.set(Calendar.MINUTE, 59);
                calender.set(Calendar.SECOND, 59);
                time = calender.getTimeInMillis();
            } catch (Exception e) {
                e.printStackTrace();
                time = -1;
            }
            return time;
        }
    }

    /**
     * installTimeExceedsExpiryTime runs twice: once for the debug text stored in GlobalUtil and
     * once for the returned value.
     */
    public boolean isFeaturedPackAvailableForUser(Context context) {
        GlobalUtil.getInstance().setmDebugInfo("isFeaturedPackAvailableForUser" + "\n\n" + "(!installTimeExceedsExpiryTime(context))=" + (!installTimeExceedsExpiryTime(context)));
        return !installTimeExceedsExpiryTime(context);
    }

    public boolean installTimeExceedsExpiryTime(Context context) {
        // Compares the current time with the expiry. A -1 expiry counts as exceeded, so any error
        // in building it makes the featured pack unavailable.
        return getFeaturedPackExpiryTimeInMillis(context) == -1 || Calendar.getInstance().getTimeInMillis() > getFeaturedPackExpiryTimeInMillis(context);
    }

    /**
     * Clearing the helper is what the callbacks treat as disposal. The cached inventory and
     * hasConsumed are kept.
     */
    public void nullifyReferences() {
        setContext(null);
        setPayload(null);
        setSku(null);
        setmHelper(null);
        setFromSplash(false);
    }

    /**
     * When test_sku is the string none, the list collects the SKU of every group typed Paid or
     * Paid_With_Ad, pack by pack in sorted group order. Otherwise it holds only the test_sku
     * value. Example: one pack with groups Free, Paid(x) and Paid_With_Ad(y) gives [x, y].
     */
    private List<String> getSkuList() {
        List<String> skuList = new ArrayList<>();
        if (getContext() != null && getContext().getResources().getString(R.string.test_sku).equals("none")) {
            // Initializes the SDK with the stored context before
            // FacebookSdk.getApplicationContext() is used below to reach the database.
            FacebookSdk.sdkInitialize(getContext());
            Cursor cursorAllPacks = SwyftDBManager.getInstance(FacebookSdk
                    .getApplicationContext()).getAllPacks();
            ArrayList<Pack> packs = new ArrayList<Pack>();
            // Reflection errors are only logged and leave the empty list, so a failed read yields
            // fewer or no SKUs instead of an exception.
            try {
                packs = DbUtil.getObjectListFromTable(cursorAllPacks, new Pack());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < packs.size(); i++) {
                ArrayList<Group> groups = new ArrayList<Group>();
                Cursor cursorGroups = SwyftDBManager.getInstance(FacebookSdk
                        .getApplicationContext()).getGroupByPackId(packs.get(i).getId());
                try {
                    groups = DbUtil.getObjectListFromTable(cursorGroups, new Group());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
                //sort tiers with tier order
                Collections.sort(groups);
                for (int j = 0; j < groups.size(); j++) {
                    if (groups.get(j).getType().equals("Paid") || groups.get(j).getType().equals("Paid_With_Ad")) {
                        skuList.add(groups.get(j).getSKU());
                    }
                }

            }
        } else {
            skuList.add(getContext().getResources().getString(R.string.test_sku));
        }
        return skuList;
    }

    /**
     * Yes restarts purchaseDialog with the test_sku resource in place of the unregistered SKU,
     * keeping the caller's payload. No only closes the dialog.
     */
    public void skuNotAvailableDialog(final Context context, final String payload) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(MSG_SKU_NOT_REGISTERED);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                IABManager.getInstance().purchaseDialog(context, context.getResources().getString(R.string.test_sku), payload);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
