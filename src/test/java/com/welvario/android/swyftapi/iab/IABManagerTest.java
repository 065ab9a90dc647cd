/*
 * Tests of IABManager, whose answers reach a minimal Screen activity through the setup and
 * purchase notifier interfaces. setUp clears the database, stores active pack p1 with three groups
 * g0 to g2 of types Paid, Paid_With_Ad and Paid and SKUs p1.g0 to p1.g2, then runs setupIAB and
 * waits for the successIAB answer. types() reruns updateIsPaidGroupInDatabase and prints each
 * group's SKU and type, so each test checks how billing state changes the stored types.
 */
package com.welvario.android.swyftapi.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.welvario.android.swyftapi.db.DbUtil;
import com.welvario.android.swyftapi.db.SwyftDBManager;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The app's Application (App) is still held out of the build; see pom.xml's excludes.
@Config(application = android.app.Application.class)
public class IABManagerTest {

    /** Stands where Splash and the home screens take IABManager's answers. */
    public static class Screen extends Activity implements IABSetupNotifier, IABPurchaseStatusNotifier {
        /**
         * Callbacks in the order they came; failPurchase stores its message itself instead of a
         * name.
         */
        final List<String> answers = new ArrayList<>();

        public void successIAB() { answers.add("successIAB"); }

        public void failIAB() { answers.add("failIAB"); }

        public void successPurchase() { answers.add("successPurchase"); }

        public void failPurchase(String message) { answers.add(message); }
    }

    private Screen screen;

    @Before
    public void setUp() throws Exception {
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        SwyftDBManager db = SwyftDBManager.getInstance(screen.getApplicationContext());
        // Clearing first means the only groups are the three added below.
        db.clearAllTables();
        Pack pack = new Pack();
        pack.setId("p1");
        pack.setActive(1);
        db.addTable(SwyftDBManager.PACK_TABLE, pack);
        String[] types = {"Paid", "Paid_With_Ad", "Paid"};
        for (int i = 0; i < types.length; i++) {
            Group group = new Group();
            group.setPackId("p1");
            group.setGroupId("g" + i);
            group.setType(types[i]);
            group.setSKU("p1.g" + i);
            db.addTable(SwyftDBManager.GROUP_TABLE, group);
        }
        IABManager.getInstance().setupIAB(screen, true);
        // the inventory query runs on the helper's worker thread and answers on the main looper
        for (int i = 0; i < 500 && screen.answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Removing the setup answer leaves the list empty for each test; a failIAB answer or none
        // at all fails here.
        assertEquals("successIAB", screen.answers.remove(0));
    }

    private String types() throws Exception {
        Context context = screen.getApplicationContext();
        // The stored types are recomputed from the current inventory before they are read, so
        // purchases added in a test take effect.
        IABManager.getInstance().updateIsPaidGroupInDatabase(context);
        String types = "";
        for (Group group : DbUtil.getObjectListFromTable(SwyftDBManager.getInstance(context).getAllGroups(), new Group())) {
            // Builds "SKU=type " for each group, for example "p1.g0=Paid "; trim drops the last
            // trailing space.
            types += group.getSKU() + "=" + group.getType() + " ";
        }
        return types.trim();
    }

    @Test
    public void setupWithNothingOwnedGetsDetailsForTheGroupsAndLeavesThemPaid() throws Exception {
        Inventory inventory = IABManager.getInstance().getInventory();
        // Details exist for p1.g1, but with no purchase it stays Paid_With_Ad.
        assertNotNull(inventory.getSkuDetails("p1.g1"));
        assertFalse(inventory.hasPurchase("p1.g1"));
        assertEquals("p1.g0=Paid p1.g1=Paid_With_Ad p1.g2=Paid", types());
    }

    @Test
    public void buyEndsUnpaidAndAPurchaseWithoutAValidSignatureIsRefused() throws Exception {
        IABManager.getInstance().purchaseDialog(screen, "p1.g0", "iab");
        // Confirming the dialog starts the purchase, which fails here with response 1 and a
        // message in the answers list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Error purchasing: IabResult: Unable to buy item (response: 1)]", screen.answers.toString());

        Intent answer = new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"p1.g0\",\"purchaseState\":0,\"developerPayload\":\"iab\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
        // Request code 1001 is handed back as a finished purchase whose signature does not verify.
        IABManager.getInstance().getmHelper().handleActivityResult(1001, Activity.RESULT_OK, answer);
        // Index 1, because index 0 holds the earlier buy failure.
        assertEquals("Error purchasing: IabResult: Signature verification failed. (response: -1003)", screen.answers.get(1));
        // Neither failure changes a group's type.
        assertEquals("p1.g0=Paid p1.g1=Paid_With_Ad p1.g2=Paid", types());
    }

    @Test
    public void aRecordedPurchaseFreesItsGroupButARefundedOneDoesNot() throws Exception {
        Inventory inventory = IABManager.getInstance().getInventory();
        inventory.addPurchase(new Purchase("{\"productId\":\"p1.g0\",\"purchaseState\":0}"));
        inventory.addPurchase(new Purchase("{\"productId\":\"p1.g1\",\"purchaseState\":0}"));
        inventory.addPurchase(new Purchase("{\"productId\":\"p1.g2\",\"purchaseState\":2}"));
        // purchaseState 0 frees g0 (Paid to Free) and g1 (Paid_With_Ad to Free_With_Ad), while
        // state 2 leaves g2 Paid.
        assertEquals("p1.g0=Free p1.g1=Free_With_Ad p1.g2=Paid", types());
    }
}
