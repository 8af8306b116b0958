package de.welsabex.onair.phonegap.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.OnAirContext;

import javax.inject.Inject;

/**
 * Start screen without a layout: the injection loads the configuration, then the main screen
 * opens and this one finishes.
 */
public class StartUpActivity extends AppCompatActivity {

    @Inject
    AppConfig appConfig;

    @Inject
    OnAirContext onAirContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((OnAirApplication) getApplicationContext()).getApplicationComponent().inject(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
