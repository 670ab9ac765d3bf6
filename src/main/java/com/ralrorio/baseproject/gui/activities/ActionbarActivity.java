/*
 * An activity whose toolbar serves as the support action bar, with an up arrow. Up navigation goes
 * through onBackPressed, which BaseActivity's goBack handles. setElementProperty sets the title
 * when the id names the action bar or toolbar, then passes every id with at least two parts to
 * BaseActivity.
 */
package com.ralrorio.baseproject.gui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ralrorio.baseproject.app.data.PropertyManager;
import com.codoozer.bake.bread.calculator.R;

public class ActionbarActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actionbar);
        initToolBar();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setElementProperty(String id, String propertyValue) {
        if(id == null)
            return;
        String[] subids = id.split("\\.");
        if(subids != null && subids.length >= 2) {
            if(subids[0].equals("@wrapper") || subids[0].equals("@section")) {
                // For example, "@section.toolbar.title" with a property key sets the title to the
                // value PropertyManager returns for that key.
                if((subids[1].equals("actionbar") || subids[1].equals("toolbar")) && subids[2].equals("title")) {
                    ActionBar actionBar = getSupportActionBar();
                    if(actionBar != null)
                        actionBar.setTitle((String) PropertyManager.get(propertyValue));
                }
            }

            // BaseActivity then handles the same id, and for "toolbar.title" it sets the title a
            // second time.
            super.setElementProperty(id, propertyValue);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returning true tells the framework that the up event was handled.
        return true;
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so getSupportActionBar returns this toolbar's action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
