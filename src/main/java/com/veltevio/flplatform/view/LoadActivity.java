/*
 * Acts as a launch gate: on creation it checks the INTERNET permission and, if granted, opens
 * MainActivity without a transition animation and finishes itself about two seconds later from a
 * background thread. If the permission is not granted, it requests it. The permission result
 * callback runs the same check again, so the request repeats until the permission is granted.
 */
package com.veltevio.flplatform.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.game.MainActivity;

public class LoadActivity extends Activity {
    ImageView img_logo;
    AlphaAnimation enterAnim;




    /**
     * Returns true after starting MainActivity and false after sending a permission request. The
     * request code used here is the one onRequestPermissionsResult matches.
     */
    private boolean checkCanLoadRuntime() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            LogUtil.log("有权限");
            Intent intentTmp = new Intent(LoadActivity.this,MainActivity.class);
            LoadActivity.this.startActivity(intentTmp);
            overridePendingTransition(0, 0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // finish() runs on the worker thread after the 2000 ms sleep. An
                        // interrupted sleep is only printed, and finish still follows.
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LoadActivity.this.finish();
                }
            }).start();
            return true;
        } else {
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.INTERNET},9990_0001);
            return false;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!checkCanLoadRuntime()){
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            // Only the code from this activity's own request is handled; any other code is
            // ignored.
            case 9990_0001:{
                checkCanLoadRuntime();
            }break;
        }
    }
}
