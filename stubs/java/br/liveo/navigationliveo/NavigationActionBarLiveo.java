// Stand-in for the br.liveo drawer library, which no registry here serves (stubs/README.md).
package br.liveo.navigationliveo;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.liveo.interfaces.OnItemClickListener;
import br.liveo.model.HelpItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An action bar activity with a drawer on androidx's DrawerLayout. The subclass fills it in
 * onInt through with(...)...build(); a tap on an entry, and build() for the starting position,
 * reach the listener's onItemClick with the entry's position, separators counted. The screens
 * go into R.id.container.
 */
public abstract class NavigationActionBarLiveo extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle toggle;
    private OnItemClickListener listener;
    private final List<HelpItem> items = new ArrayList<>();
    private int startingPosition;
    private int colorBackground = android.R.color.white;
    private int colorSelector = android.R.color.white;
    private int colorSelected = android.R.color.black;
    private int colorDefault = android.R.color.darker_gray;

    public abstract void onInt(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_liveo);
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerList = findViewById(R.id.drawerList);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        onInt(savedInstanceState);
        toggle.syncState();
    }

    /**
     * This stub ignores the theme argument and colours the drawer only from the colour setters
     * below, unlike br.liveo, which styles the drawer by the theme passed here.
     */
    public NavigationActionBarLiveo with(OnItemClickListener listener, int theme) {
        this.listener = listener;
        return this;
    }

    public NavigationActionBarLiveo startingPosition(int position) {
        startingPosition = position;
        return this;
    }

    public NavigationActionBarLiveo addAllHelpItem(List<HelpItem> help) {
        items.addAll(help);
        return this;
    }

    /** The stand-in draws no header. */
    public NavigationActionBarLiveo removeHeader() {
        return this;
    }

    public NavigationActionBarLiveo backgroundList(int colorRes) {
        colorBackground = colorRes;
        return this;
    }

    public NavigationActionBarLiveo selectorCheck(int colorRes) {
        colorSelector = colorRes;
        return this;
    }

    public NavigationActionBarLiveo colorItemSelected(int colorRes) {
        colorSelected = colorRes;
        return this;
    }

    public NavigationActionBarLiveo colorItemDefault(int colorRes) {
        colorDefault = colorRes;
        return this;
    }

    public NavigationActionBarLiveo build() {
        drawerList.setBackgroundColor(ContextCompat.getColor(this, colorBackground));
        drawerList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean isEnabled(int position) {
                return !items.get(position).separator;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                float density = getResources().getDisplayMetrics().density;
                if (items.get(position).separator) {
                    View line = new View(NavigationActionBarLiveo.this);
                    line.setMinimumHeight((int) density);
                    line.setBackgroundColor(ContextCompat.getColor(NavigationActionBarLiveo.this, colorDefault));
                    return line;
                }
                boolean checked = drawerList.getCheckedItemPosition() == position;
                TextView text = new TextView(NavigationActionBarLiveo.this);
                text.setText(items.get(position).name);
                text.setTextSize(16);
                text.setPadding((int) (16 * density), (int) (14 * density), (int) (16 * density), (int) (14 * density));
                text.setTextColor(ContextCompat.getColor(NavigationActionBarLiveo.this, checked ? colorSelected : colorDefault));
                text.setBackgroundColor(ContextCompat.getColor(NavigationActionBarLiveo.this, checked ? colorSelector : colorBackground));
                return text;
            }
        });
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
                drawerLayout.closeDrawer(drawerList);
            }
        });
        select(startingPosition);
        return this;
    }

    private void select(int position) {
        drawerList.setItemChecked(position, true);
        ((BaseAdapter) drawerList.getAdapter()).notifyDataSetChanged();
        if (listener != null) listener.onItemClick(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
