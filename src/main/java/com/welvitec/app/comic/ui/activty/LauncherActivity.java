/*
 * Decides whether to show the launch screen: on the first launch in the current application
 * process it shows the layout for 1500 ms, otherwise it goes straight to GuideActivity. Either
 * way, this activity finishes after starting it.
 */
package com.welvitec.app.comic.ui.activty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.balajiji.app.comic.R;
import com.welvitec.app.comic.ui.Comic;

public class LauncherActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(((Comic)getApplication()).mInited){
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        }else{
            setContentView(R.layout.activity_launcher);
            ((Comic)getApplication()).mInited = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(LauncherActivity.this, GuideActivity.class));
                    finish();
                }
            }, 1500);
        }
    }
}
