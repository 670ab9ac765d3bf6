/*
 * Shows one page at a time as a fragment in R.id.fragment_content and keeps a stack of visited
 * pages for back navigation. loadPage takes a Page, or the application's nextPage when given null.
 * It sets the action bar title from a string resource tied to the page name, swaps the fragment
 * and records the page in history. goBack first lets the current fragment handle back, then pops
 * the stack and reloads the page before it. While it is started or resumed, the activity registers
 * itself as the application's current activity. It also routes element property reads and writes
 * either to the toolbar or to the current fragment.
 */
package com.ralrorio.baseproject.gui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.gui.dialogs.BaseDialogFragment;
import com.ralrorio.baseproject.gui.dialogs.DialogFactory;
import com.ralrorio.baseproject.gui.dialogs.DialogListener;
import com.ralrorio.baseproject.gui.fragments.BaseFragment;
import com.ralrorio.baseproject.util.Util;
import com.codoozer.bake.bread.calculator.CustomApplication;
import com.codoozer.bake.bread.calculator.R;

import java.util.Vector;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements Event.EventCaller {
    /**
     * Holds this activity so the anonymous dialog listener can pass it to Event.
     */
    BaseActivity instance;
    public BaseFragment currentFragment;

    Vector<Page> pageStack;

    /**
     * Makes sure the page requested by the intent loads only on the first onStart, not on every
     * restart.
     */
    boolean pageLoaded = false;

    //Default methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        pageStack = new Vector<>();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CustomApplication.instance.currentActivity = this;
        if(pageLoaded == false) {
            if(getIntent().getBooleanExtra("loadPage", false)) {
                loadPage(null);
            }
            pageLoaded = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CustomApplication.instance.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        // The activity clears the field only if it still points here, so a newer activity that has
        // already registered keeps its place.
        if(CustomApplication.instance.currentActivity == this)
            CustomApplication.instance.currentActivity = null;
        super.onDestroy();
    }

    //Getters & Setters
    public void setCurrentFragment(BaseFragment fragment) {
        currentFragment = fragment;
    }

    /**
     * Returns true when back was handled inside the activity. Example: with stack [A, B] and B
     * showing, B is removed and then A is removed and reloaded. A is removed first because
     * loadPage adds it back, which leaves [A].
     */
    public boolean goBack() {
        if(currentFragment != null) {
            if(currentFragment.onBackPressed())
                return true;
        }

        //check wether it is possible to get to previous page
        if(pageStack != null) {
            int stackSize = pageStack.size();
            if(stackSize > 1) { //page stack's last should be the current one
                // Pages are compared by reference, so an equal page that is a different object is
                // not popped.
                if(pageStack.get(stackSize-1) == currentFragment.page) { //stack is in agreement with current page
                    pageStack.remove(stackSize-1);
                    stackSize--;
                }
                if(stackSize > 0) {
                    Page page = pageStack.get(stackSize-1);
                    pageStack.remove(stackSize-1);
                    loadPage(page);
                    return true;
                }
            } else {
                // A stack of one page or none is cleared and false is returned, so the system back
                // leaves the activity.
                pageStack.clear();
            }
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        if(goBack())
            return;

        super.onBackPressed();
    }

    //Reactions

    public void loadPage(Page page) {
        try {
            if(page == null) {
                page = CustomApplication.instance.nextPage;
                if (page == null)
                    return;
            }

            //Toolbar title
            if (currentFragment == null || !currentFragment.page.getName().equals(page.getName())) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    // Only a positive id returned by Util.getResId for the page name plus "_title"
                    // sets the title; otherwise the current title stays.
                    int titleResId = Util.getResId(page.getName() + "_title", R.string.class);
                    if(titleResId > 0)
                        actionBar.setTitle(titleResId);
                }
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            currentFragment = (BaseFragment) page.getFragment();
            currentFragment.setPage(page);

            // commitAllowingStateLoss lets the swap go ahead even after the activity's state has
            // been saved.
            ft.replace(R.id.fragment_content, currentFragment)
                    .commitAllowingStateLoss();

            if (page.keepInHistory())
                updatePageStack(page);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If a page with the same name is already in the stack, every entry after it is dropped and
     * the new page is not added. Example: with [A, B, C], loading B matches at index 1. The loop
     * runs once, removes index 2 and leaves [A, B]. It keeps removing at the same index because
     * later entries shift down.
     */
    protected void updatePageStack(Page page) {
        
        //if the page is already in the stack, drop everything after it
        int size = pageStack.size();
        String pageName = page.getName();
        for(int i=0; i<size; i++) {
            Page p = pageStack.get(i);
            if(p.getName().equals(pageName)) {
                i++;
                for(int j=i; j<size; j++) {
                    pageStack.remove(i);
                }
                return;
            }
            
        }
        
        // A page name not yet in the stack is appended.
        pageStack.add(page);
    }

    public int getStackSize() {
        // The result is 0 if called before onCreate has created the stack.
        if(pageStack != null)
            return pageStack.size();
        return 0;
    }

    public void showModal(JSONObject options, Event.EventCaller caller) {
        try {
            if(options.optString("dialog") == null)
                return;
            BaseDialogFragment newFragment = DialogFactory.createDialog(options.optString("dialog"), this);
            // DialogFactory returns null for names it does not know, and then no dialog is shown.
            if (newFragment != null) {
                FragmentManager mFragmentManager = getSupportFragmentManager();
                newFragment.setListener(new DialogListener() {
                    @Override
                    public void onEvent(Object data) {
                        // Data from the dialog becomes an Event with this activity in both roles,
                        // and the Event runs with no completion listener.
                        Event event = new Event(data, instance, instance);
                        event.execute(null);
                    }
                });
                // The timestamp gives each dialog its own fragment tag.
                newFragment.show(mFragmentManager, "fragment_dialog" + System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Setters & Getters for the layout elements
    @Override
    public void setElementProperty(String id, String propertyValue) {
        if(id == null)
            return;
        String[] subids = id.split("\\.");
        if(subids == null || subids.length < 2)
            return;
        try {
            // Only "@wrapper" and "@section" ids with "toolbar.title" reach the action bar. Ids
            // with any other prefix, such as "@element.name.text", go to the current fragment.
            if(subids[0].equals("@wrapper") || subids[0].equals("@section")) {
                if(subids[1].equals("toolbar") && subids[2].equals("title")) {
                    ActionBar actionBar = getSupportActionBar();
                    if(actionBar != null)
                        actionBar.setTitle((String) PropertyManager.get(propertyValue));
                }
            } else if (currentFragment != null) {
                currentFragment.setElementProperty(id, propertyValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object getElementProperty(String id) {
        if(id == null)
            return null;
        String[] subids = id.split("\\.");
        if(subids == null || subids.length < 2)
            return null;
        try {
            // Section properties are not readable, so null is returned.
            if(subids[0].equals("@section")) {
                return null;
            } else if(subids[0].equals("@element")) {
                if (currentFragment != null) {
                    // The nine characters of "@element." are removed, so "@element.name.text"
                    // reaches the fragment as "name.text".
                    return currentFragment.getElementProperty(id.substring(9)); //id.substring("@element.".length())
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public Page getPage() {
        if(currentFragment != null)
            return currentFragment.page;

        return null;
    }

    private void refreshFragment() {
        if(currentFragment != null) {
            currentFragment.refresh(null);
        }
    }

    /**
     * The page's "onloaded" event runs first, and the fragment is refreshed after it whether the
     * event succeeds or fails. Without such an event, the fragment is refreshed directly.
     */
    public void refresh(String extra) {
        if(currentFragment != null) {
            Event event = currentFragment.page.getEvent("onloaded", currentFragment, this);
            if(event != null) {
                event.execute(new Event.EventListener() {
                    @Override
                    public void onSuccess() {
                        refreshFragment();
                    }

                    @Override
                    public void onFailed() {
                        refreshFragment();
                    }
                });
            } else {
                refreshFragment();
            }
        }
    }

    //Listeners
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The application is notified first, then the framework.
        CustomApplication.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
