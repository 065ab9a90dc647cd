package com.welvario.android.swyftapi;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

/**
 * Host of the side menu (SlidingDrawerFragment): its layout has the DrawerLayout drawer_layout
 * with the menu at the start edge.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Opens the side menu, or closes it when it is open.
	 */
	public void toggle() {
		// A subclass whose layout lacks drawer_layout makes this throw.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// GravityCompat.START follows layout direction, so the menu switches sides in
		// right-to-left layouts.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			drawer.openDrawer(GravityCompat.START);
		}
	}
}
