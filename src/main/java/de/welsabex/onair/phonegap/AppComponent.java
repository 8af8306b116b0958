package de.welsabex.onair.phonegap;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class, FlavoredAppModule.class})
interface AppComponent extends FlavoredAppComponent {
}
