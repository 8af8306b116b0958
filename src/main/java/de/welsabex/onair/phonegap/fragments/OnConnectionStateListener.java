/*
 * Receives a network error together with the IAction<Void> the caller expected to run.
 */
package de.welsabex.onair.phonegap.fragments;

import de.welsabex.onair.phonegap.helpers.IAction;

public interface OnConnectionStateListener {
  public void onConnectionError(IAction<Void> expectedAction, Exception networkError);
}
