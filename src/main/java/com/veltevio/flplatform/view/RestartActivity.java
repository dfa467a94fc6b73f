/*
 * Shows the restart layout, then on a background thread waits 1000 ms, starts MainActivity without
 * a transition animation and finishes itself. finish() sits outside the try, so it still runs if
 * the sleep or the launch throws; the exception only leaves a printed stack trace.
 */
package com.veltevio.flplatform.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veltevio.game.MainActivity;
import com.skzx.a.R;

public class RestartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_restart);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    Intent intentTmp = new Intent(RestartActivity.this,MainActivity.class);
                    RestartActivity.this.startActivity(intentTmp);
                    overridePendingTransition(0, 0);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                RestartActivity.this.finish();
            }
        }).start();
    }

}
