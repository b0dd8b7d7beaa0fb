/*
 * Shows the page titles as a list whose rows each get an icon, loaded by position through an
 * IconLoader backed by an LruIconCache, and a tap launches the page named at that position. The
 * names array and the titles array are read separately but indexed by the same position, so they
 * must stay the same length and order. The loader lives as long as the activity, and its icons are
 * recycled in onDestroy.
 */
package net.mivorio.dev446828.app530265;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start of the app: one row per page, with its title and its icon, opening the page on a tap.
 * The pages, titles and icons are the activity_000 arrays.
 */
public class MainMenu extends SherlockListActivity {
    private String[] pageNames;
    IconLoader iconLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNames = getResources().getStringArray(R.array.activity_000_names);
        iconLoader = new IconLoader(new LruIconCache(this), this);
        setListAdapter(new ArrayAdapter<String>(this, R.layout.main_menu_row, R.id.title_text,
                getResources().getStringArray(R.array.activity_000_titles)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ImageView icon = (ImageView) row.findViewById(R.id.icon);
                icon.setTag(position);
                // A recycled row still holds the previous row's icon, so the icon is cleared
                // before the new load is asked for.
                icon.setImageDrawable(null);
                iconLoader.loadIcon(position, new TagCheckedDrawableTarget(icon, position));
                return row;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ActivityLauncher.launchByName(this, pageNames[position],
                ((TextView) v.findViewById(R.id.title_text)).getText().toString());
    }

    @Override
    protected void onDestroy() {
        iconLoader.recycleIcons();
        super.onDestroy();
    }
}
