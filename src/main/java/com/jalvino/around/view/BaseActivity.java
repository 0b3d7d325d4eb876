package com.jalvino.around.view;

import android.support.v7.app.AppCompatActivity;

import com.jalvino.around.utils.AgentStatistics;

/**
 * Base of the scenic screens: reports each screen's resume and pause to statistics, as
 * MainActivity and BaseFragment do.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AgentStatistics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AgentStatistics.onPause(this);
    }
}
