/*
 * Lets a component answer a back press with a boolean result.
 */
package de.welsabex.onair.phonegap.fragments;

public interface OnBackPressedListener {
  boolean onBackPressed();
}
