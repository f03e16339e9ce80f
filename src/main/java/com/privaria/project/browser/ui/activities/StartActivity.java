/*
 * Shows a logo screen, starts an AddLinkFileUpdater, and after a 200 ms delay opens MainActivity
 * and finishes itself so the logo is left out of the back stack.
 */
package com.privaria.project.browser.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.privaria.project.browser.ui.activities.base.BaseActivity;
import com.privaria.project.browser.utils.AddLinkFileUpdater;
import com.privaria.project.browser.utils.ApplicationUtils;

public class StartActivity extends BaseActivity {

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = getApplicationContext();
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ApplicationUtils.getResId("layout", "browser_logo", getPackageName()));

        // Nothing here waits for the updater; the timed launch below goes ahead on its own
        // schedule.
        new AddLinkFileUpdater(this).execute();
     
        // Created on the main thread, so the delayed launch runs there too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                launchMainActivity();
            }

        }, 200);
    }

    private void launchMainActivity() {
        // The intent is started from the application context rather than an activity, which
        // requires FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        finish();
    }
}
