/*
 * Entry screen where three tiles choose a system: the first two open the web login with type 1 or
 * 2, and the third opens the main tabs if a stored login flag is set, otherwise the native login.
 */
package com.zenrira.collectinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.BaseApplication;

/**
 * 选择系统界面
 */
public class SystemSelectActivity extends AppCompatActivity {

    private RelativeLayout rl231,rlYt,rlNb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_select);

        rl231 = findViewById(R.id.rl_231);
        rlYt = findViewById(R.id.rl_yt);
        rlNb = findViewById(R.id.rl_nb);

        rl231.setOnClickListener(
                view -> jump2Login(1)
        );

        rlYt.setOnClickListener(
                view -> jump2Login(2)
        );

        rlNb.setOnClickListener(
                view -> {
                    // KEY_MARK_LOGIN defaults to false when absent, so a fresh install always goes
                    // to the native login.
                    if(BaseApplication.getSharedPreferencesUtils().get("KEY_MARK_LOGIN",Boolean.class,false)){
                        startActivity(new Intent(SystemSelectActivity.this,MainTabActivity.class));
                    } else {
                        startActivity(new Intent(SystemSelectActivity.this,LoginActivity.class));
                    }
                }
        );
    }

    private void jump2Login(int type) {
        // The type extra tells the web login which of the two systems was chosen.
        Intent intent = new Intent(this,LoginWebActivity.class);
        intent.putExtra("type",type);
        startActivity(intent);
    }
}
