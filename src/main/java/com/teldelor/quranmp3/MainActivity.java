/*
 * Every lifecycle step is forwarded to LifecycleHelper: after the superclass call on the way up,
 * and before it on the way down. That way the ad chain sees a screen only while it is set up. A
 * list click maps the row position to an entry of start_screen_names, which ActivityLauncher opens
 * by name.
 */
package com.teldelor.quranmp3;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/** The start screen: the playlists and the store links, each opened through ActivityLauncher. */
public class MainActivity extends SherlockListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before LifecycleHelper.onCreate, because contentLayout is looked
        // up in it as the ad container.
        setContentView(R.layout.start_screen);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityHelper.init(this);
        // Rows show start_screen_titles, and onListItemClick reads start_screen_names at the same
        // position. The two arrays must keep the same length and order.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.start_screen_titles)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LifecycleHelper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        LifecycleHelper.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String name = getResources().getStringArray(R.array.start_screen_names)[position];
        ActivityLauncher.launchByName(this, name, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ShareHelper gets the first chance at a menu item. Only items it does not handle go to
        // the superclass.
        return ShareHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 0 is the about dialog; any other id falls back to the default.
        return id == 0 ? AboutDialog.createAboutDialog(this) : super.onCreateDialog(id);
    }
}
