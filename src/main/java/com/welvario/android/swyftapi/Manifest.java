/*
 * Declares the string constant naming the permission for receiving remote notifications.
 */
package com.welvario.android.swyftapi;

public final class Manifest {
	public static final class permission {
		/**
		 * Permission to receive remote notifications
		 */
		public static final java.lang.String C2D_MESSAGE="com.welvario.android.swyftapi.permission.C2D_MESSAGE";
	}
}
