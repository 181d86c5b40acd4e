package no.ralmelin.android.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Own piece: the main screen that BaseApplication.getMainActivity() names for the route-planner
 * module. The first commit does not have the screen itself; this is its class only.
 */
public class DataGrafikkActivity extends AppCompatActivity {
}
