/*
 * An activity with a toolbar and a navigation drawer. initToolBar makes the toolbar the action
 * bar, links it to the drawer through a toggle and finds the drawer header views, so that
 * setElementProperty can later set the header icon, title and subtitle. Back first closes an open
 * drawer, and choosing a navigation item only closes the drawer.
 */
package com.ralrorio.baseproject.gui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ralrorio.baseproject.app.content.ContentLoader;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.codoozer.bake.bread.calculator.R;
import com.google.android.material.navigation.NavigationView;

public class Main_wrapperActivity extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    //Variables

    TextView headerTitle = null;
    /**
     * The header views stay null until initToolBar finds them, which is why each setter checks for
     * null.
     */
    TextView headerSubtitle = null;
    ImageView headerIcon = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_wrapper);
        initToolBar();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        if (closeDrawer())
            return;
        super.onBackPressed();
    }

    @Override
    public void setElementProperty(String id, String propertyValue) {
        if (id == null)
            return;
        String[] subids = id.split("\\.");
        if (subids == null || subids.length < 2)
            return;

        if (subids[0].equals("@wrapper") || subids[0].equals("@section")) {
            // "@wrapper.drawer.icon", "title" or "subtitle" is handled here and returns without
            // reaching BaseActivity. Other drawer sub-keys fall through.
            if(subids[1].equals("drawer") && subids.length > 2) {
                switch (subids[2]) {
                    case "icon":
                            if (headerIcon != null)
                                ContentLoader.add("headerIcon", propertyValue, headerIcon);
                        return;
                    case "title":
                        if(headerTitle != null)
                            headerTitle.setText((String) PropertyManager.get(propertyValue));
                        return;
                    case "subtitle":
                        if(headerSubtitle != null)
                            headerSubtitle.setText((String) PropertyManager.get(propertyValue));
                        return;
                }
            }

            // The length check keeps subids[2] within bounds for two-part ids.
            if ((subids[1].equals("actionbar") || subids[1].equals("toolbar")) && subids.length > 2 && subids[2].equals("title")) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null)
                    actionBar.setTitle((String) PropertyManager.get(propertyValue));
            }
        }

        // Action bar titles also continue here, and BaseActivity sets the title again for
        // "toolbar" ids.
        super.setElementProperty(id, propertyValue);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        closeDrawer();

        // Returning true shows the chosen item as selected.
        return true;
    }

    //Private tools
    private boolean closeDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Returns true only if the drawer was open, so that back press only closes the drawer.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The views are looked up in the first header of the navigation view.
        View headerView = navigationView.getHeaderView(0);
        headerIcon = headerView.findViewById(R.id.navHeaderIcon);
        headerTitle = headerView.findViewById(R.id.navHeaderTitle);
        headerSubtitle = headerView.findViewById(R.id.navHeaderSubtitle);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer indicator match whether the drawer is currently
        // open.
        toggle.syncState();
    }
}
