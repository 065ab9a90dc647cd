/*
 * Empty class with no fields or methods.
 */
package com.welvario.android.swyftapi;

public class SMApps {
}
