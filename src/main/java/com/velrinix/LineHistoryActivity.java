/*
 * Shows the line history for one event and sportsbook in a web view. Callers set the static event
 * and sportsbook fields before starting the activity. onCreate titles the action bar from the
 * event and adds a fragment that builds a URL from both fields and loads it. While loading, the
 * fragment swaps a progress text in for the web view until progress reaches 100. Both fields are
 * shared statics, so a later assignment changes what a recreated fragment loads.
 */
package com.velrinix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.velrinix.domain.Event;
import com.velrinix.domain.Sportsbook;
import com.velrinix.model.UserPreferenceManager;

public class LineHistoryActivity extends ActionBarActivity {

    /**
     * Static handoff from whoever launches this screen, read in onCreate and in the fragment; when
     * null, the title stays plain and no page is loaded.
     */
    public static Event event;
    /**
     * Must be non-null whenever event is set, because the fragment dereferences it to build the
     * URL.
     */
    public static Sportsbook sportsbook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_history);

        // Default title; it is replaced by the team abbreviations when an event is set.
        getSupportActionBar().setTitle("Line History");
        if (event != null) {

            getSupportActionBar().setTitle("Line History - " + event.awayTeamAbbreviation + " vs " + event.homeTeamAbbreviation);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Add the fragment only on first creation. After recreation the fragment manager restores
        // the existing one, so adding again would stack a second fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Makes this the activity that the application's dialogs and intents are built on.
        VelrinixApplication.topActivity = this;
        boolean preventSleepMode = UserPreferenceManager.getInstance(getBaseContext()).getPreventSleepMode();
        View view = this.getWindow().getDecorView().findViewById(android.R.id.content);

        // Keep-screen-on follows the user's preference and is reapplied on every resume.
        view.setKeepScreenOn(preventSleepMode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.line_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar Up item is handled; returning false passes other items on.
        boolean r = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            r = false;
            break;
        }
        return r;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        private TextView loadingProgressView;
        private WebView webView;
        private Button closeButton;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_line_history, container, false);
            webView = (WebView) rootView.findViewById(R.id.line_history_webview);
            loadingProgressView = (TextView) rootView.findViewById(R.id.txt_loading_progress2);
            closeButton = (Button) rootView.findViewById(R.id.line_history_close);

            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    getActivity().finish();
                }
            });

            // Start with the web view visible and any earlier page stopped and cleared. The
            // progress callback below hides the view again while a load is running.
            loadingProgressView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.stopLoading();
            webView.clearView();

            if (event != null) {

                webView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view, int progress) {

                        // Below 100 the view stays hidden and the text shows the percentage, for
                        // example "Loading 40% ...".
                        if (progress < 100) {

                            loadingProgressView.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            loadingProgressView.setText("Loading " + progress + "% ...");
                        }
                        if (progress == 100) {

                            loadingProgressView.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // Comma-separated query: the sportsbook's serviceOrdering fills the second slot
                // and the away team's rotation id the fourth.
                String url = "http://exoweb0.lines.example/checkHTML/servlet/send_history.servlet?0," + sportsbook.serviceOrdering + ",0," + event.awayRotationId + "&source=mobile";
                webView.loadUrl(url);
            }

            return rootView;
        }
    }
}
