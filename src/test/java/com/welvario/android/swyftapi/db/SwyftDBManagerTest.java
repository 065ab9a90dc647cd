/*
 * Tests of the SwyftDBManager singleton under Robolectric. Rows go in through addRowsInTable and
 * come back through its query methods, turned into model lists by DbUtil.getObjectListFromTable.
 * They check the order of the results, that an empty result's cursor is closed once read, that a
 * closed manager can be fetched and used again, and that a stored Asset survives being parcelled
 * inside an Intent.
 */
package com.welvario.android.swyftapi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SwyftDBManagerTest {

    @Test
    public void storedRowsComeBackByActivePackAndGroupInDisplayOrder() throws Exception {
        SwyftDBManager db = SwyftDBManager.getInstance(RuntimeEnvironment.getApplication());
        for (String id : new String[]{"p1", "p2"}) {
            Pack pack = new Pack();
            pack.setId(id);
            // Only p1 is marked active, so getActivePacks must return exactly one pack and the
            // groups are looked up under p1's id.
            pack.setActive(id.equals("p1") ? 1 : 0);
            db.addRowsInTable(SwyftDBManager.PACK_TABLE, pack, SQLiteDatabase.CONFLICT_REPLACE);
        }
        // Orders are inserted as 10 then 2, so insertion order is the reverse of display order;
        // the asserts below only pass if order comes from display_order.
        for (int order : new int[]{10, 2}) {
            Group group = new Group();
            group.setPackId("p1");
            group.setGroupId("g" + order);
            group.setDisplay_order(order);
            db.addRowsInTable(SwyftDBManager.GROUP_TABLE, group, SQLiteDatabase.CONFLICT_REPLACE);
            Asset asset = new Asset();
            asset.setAssetId("a" + order);
            // Both assets go to group g2 whatever the loop value, so the asset query below sees
            // two rows.
            asset.setGroupId("g2");
            // Asset display order is stored as text: compared as strings "10" sorts before "2",
            // yet a2 is expected first, so the ordering must be numeric.
            asset.setDisplay_order(String.valueOf(order));
            db.addRowsInTable(SwyftDBManager.ASSET_TABLE, asset, SQLiteDatabase.CONFLICT_REPLACE);
        }

        ArrayList<Pack> packs = DbUtil.getObjectListFromTable(db.getActivePacks(), new Pack());
        assertEquals(1, packs.size());
        ArrayList<Group> groups = DbUtil.getObjectListFromTable(db.getGroupByPackId(packs.get(0).getId()), new Group());
        // The query result is sorted with Group's own Comparable order here; g2 (order 2) must
        // then come before g10 (order 10).
        Collections.sort(groups);
        assertEquals("g2", groups.get(0).getGroupId());
        assertEquals("g10", groups.get(1).getGroupId());
        // Assets are not sorted in the test, so getAssetsByGroupId itself must return them in
        // display order.
        ArrayList<Asset> assets = DbUtil.getObjectListFromTable(db.getAssetsByGroupId("g2"), new Asset());
        assertEquals("a2", assets.get(0).getAssetId());
        assertEquals("a10", assets.get(1).getAssetId());
    }

    @Test
    public void aQueryWithNoRowsIsClosedOnceReadAndAClosedManagerOpensAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No pack has been stored, so this cursor has no rows.
        Cursor none = SwyftDBManager.getInstance(context).getActivePacks();
        assertEquals(0, DbUtil.getObjectListFromTable(none, new Pack()).size());
        // The list helper closes the cursor after reading it, even when there was nothing to read.
        assertTrue(none.isClosed());

        // After close, getInstance must hand back a manager whose queries still work rather than
        // fail on a closed database.
        SwyftDBManager.getInstance(context).close();
        assertEquals(0, SwyftDBManager.getInstance(context).getActivePacks().getCount());
    }

    @Test
    public void aStoredAssetWithUnsetFieldsIsFoundInItsListAndCrossesAnIntent() throws Exception {
        SwyftDBManager db = SwyftDBManager.getInstance(RuntimeEnvironment.getApplication());
        // Only the id and group are set; every other field stays unset and must still store and
        // read back.
        Asset asset = new Asset();
        asset.setAssetId("a1");
        asset.setGroupId("g1");
        db.addRowsInTable(SwyftDBManager.ASSET_TABLE, asset, SQLiteDatabase.CONFLICT_REPLACE);
        ArrayList<Asset> assets = DbUtil.getObjectListFromTable(db.getAssetsByGroupId("g1"), new Asset());
        // indexOf calls equals on an asset whose other fields are unset; it must match itself at
        // index 0 rather than throw.
        assertEquals(0, assets.indexOf(assets.get(0)));

        // as HomeScreen hands a make-it-say style to its editor, and the system parcels the intent
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel and reading it back forces the Asset extra through
        // serialization, unset fields included.
        new Intent().putExtra("assetmodel", assets.get(0)).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("a1", ((Asset) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("assetmodel")).getAssetId());
    }
}
