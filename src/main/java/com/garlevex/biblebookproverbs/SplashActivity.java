package com.garlevex.biblebookproverbs;

import android.app.Activity;
import android.os.Bundle;

import com.garlevex.service.ServiceHelper;

/**
 * The app's start: begins loading the quotes and the more-apps list.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, since the helper outlives this activity.
        ServiceHelper.LoadContent(getApplicationContext());
    }
}
