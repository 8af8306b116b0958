package de.welsabex.onair.phonegap;

import de.welsabex.onair.phonegap.usermanagement.ChangeEmailFragment;

/**
 * Injection entry points of this flavour on top of MainComponent.
 */
public interface FlavoredAppComponent extends MainComponent {

	void inject(ChangeEmailFragment file);
}
