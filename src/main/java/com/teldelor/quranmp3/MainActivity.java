package com.teldelor.quranmp3;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/** The start screen: the playlists and the store links, each opened through ActivityLauncher. */
public class MainActivity extends SherlockListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.start_screen_titles)));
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
        return ShareHelper.handleShareItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return id == 0 ? AboutDialog.createAboutDialog(this) : super.onCreateDialog(id);
    }
}
