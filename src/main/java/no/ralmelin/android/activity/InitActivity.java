package no.ralmelin.android.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.callbacks.InitCallbackHolder;
import app.callbacks.InitPageChangeListener;
import app.callbacks.InitPageClickListener;
import app.main2.TabPagerAdapter;
import data.QueryHandler;
import no.welvador.android.R;

/**
 * The host of the first-run wizard: the wizard pages (TabPagerAdapter) in a pager,
 * with a progress bar and back, skip and next buttons. The extras launch_state and launch_extras
 * say which screen the app opens when the wizard is done or skipped.
 */
public class InitActivity extends AppCompatActivity {

    public static final String EXTRA_LAUNCH_STATE = "launch_state";
    public static final String EXTRA_LAUNCH_EXTRAS = "launch_extras";

    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    public ProgressBar progressBar;
    public Button nextButton;
    public Button backButton;
    public Button skipButton;
    public int launchState;
    public Bundle launchExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        // 0 when the extra is missing, so the wizard then ends on the main screen.
        launchState = getIntent().getIntExtra(EXTRA_LAUNCH_STATE, 0);
        // Null when missing; launch then adds no extras.
        launchExtras = getIntent().getBundleExtra(EXTRA_LAUNCH_EXTRAS);

        viewPager = findViewById(R.id.init_pager);
        progressBar = findViewById(R.id.init_progress);
        nextButton = findViewById(R.id.init_next);
        backButton = findViewById(R.id.init_back);
        skipButton = findViewById(R.id.init_skip);

        // The page count depends on wizard_privacy_policy, so the progress maximum is read from
        // the adapter after it is built.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), getResources().getBoolean(R.bool.wizard_privacy_policy));
        pagerAdapter.listener = new InitCallbackHolder(this);
        progressBar.setMax(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        InitPageChangeListener pageListener = new InitPageChangeListener(this);
        viewPager.addOnPageChangeListener(pageListener);
        // The listener is not told about the first page when it is added, so it is called by hand
        // to set up page 0.
        pageListener.onPageSelected(0);

        InitPageClickListener clickListener = new InitPageClickListener(this);
        nextButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        skipButton.setOnClickListener(clickListener);
    }

    /** Leaves the wizard for the app without a mobile profile. */
    public void skip() {
        // Launched from InitActivity, the intent carries the launch state, so that screen does not
        // send the user back here.
        BaseActivity2.launch(this, launchState, launchExtras);
        finish();
    }

    /** Ends the wizard once the provider has answered the query of its root. */
    public static final class LoadHandler extends QueryHandler {

        public final InitActivity activity;

        public LoadHandler(InitActivity activity) {
            super(activity.getContentResolver());
            this.activity = activity;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The result itself is not read; the cursor is only closed so it is not leaked, and
            // then the wizard ends.
            if (cursor != null) {
                cursor.close();
            }
            activity.finish();
        }
    }
}
