/*
 * Wraps one view definition read from views/<name>.json. It exposes the view's id, the matching
 * fragment created by reflection, and dotted-path lookups into the data that stamp an "object_key"
 * path onto the objects they return. It also turns entries under "events" into Event objects bound
 * to a caller. The "history" and "wrapper" keys control history keeping and the section the page
 * loads into.
 */
package com.ralrorio.baseproject.app;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.ralrorio.baseproject.gui.fragments.BaseFragment;
import com.ralrorio.baseproject.util.SerializableJSONObject;
import com.ralrorio.baseproject.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Page {

    SerializableJSONObject data;
    /**
     * Returned as it is by getFragment when already set.
     */
    BaseFragment fragment;

    public Page(SerializableJSONObject data) {
        this.data = data;
    }

    public String getName() {
        try {
            return data.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For example, id "home" gives "Home". An empty or missing id makes the call throw, and the
     * method returns null.
     */
    public String getCamelizedName() {
        try {
            String name = data.getString("id");
            return name.substring(0, 1).toUpperCase() + name.substring(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Fragment getFragment() {
        if (fragment != null)
            return fragment;

        //Instantiate the view fragment
        try {
            String viewName = data.getString("id");
            // For example, id "settings" resolves to
            // com.ralrorio.baseproject.gui.fragments.SettingsFragment. That class needs a public
            // no-argument constructor. Any failure falls back to a plain BaseFragment, which has
            // no page set.
            viewName = ((viewName.charAt(0)+"").toUpperCase()) + viewName.substring(1) + "Fragment";
            viewName = "com.ralrorio.baseproject.gui.fragments." + viewName;
            BaseFragment newFragment = (BaseFragment) Class.forName(viewName).getConstructor().newInstance();
            newFragment.setPage(this);
            return newFragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new BaseFragment();
    }

    /**
     * Returns null when the view file cannot be opened.
     */
    public static Page getPage(String pageName, Context context) {

        //get it from local source
        SerializableJSONObject json = Util.openJSON(context, "views/" + pageName + ".json");
        if (json != null)
            return new Page(json);

        return null;
    }

    public JSONObject getJSONObject(String jsonObjectName) {

        // Each dot-separated segment must name a nested object, for example "a.b" is data.a.b.
        // Arrays are not traversed here, and a missing level ends the walk with null.
        // The result is stamped with the full path as "object_key", which changes the page data.
        String[] bonesLevel = jsonObjectName.split("\\.");
        ArrayList<String> bones = new ArrayList(Arrays.asList(bonesLevel));

        JSONObject json = data.optJSONObject(bones.get(0));

        while (bones.size() > 1 && json != null) {
            bones.remove(0);
            json = json.optJSONObject(bones.get(0));
        }

        try {
            // When the walk ended at null, this put throws. The exception is printed and null is
            // returned.
            json.put("object_key", jsonObjectName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Get the JSONObject set under "jsonObjectName" inside the page data set including all the sections (array or object) in there
     */
    public String getObjectAsString(String jsonObjectName) {
        // Segments are read as list indexes while the current value is an array. For example,
        // "sections.0" stamps the first element with "sections.0". When a path ends on an array,
        // each element is stamped with its index, such as "menu.items.1", and the whole array is
        // returned. A one-segment path returns the top-level value without a stamp. A path that
        // ends on a plain value throws on the cast, and the method returns null.
        String[] bonesLevel = jsonObjectName.split("\\.");
        ArrayList<String> bones = new ArrayList(Arrays.asList(bonesLevel));

        Object object = data.optJSONArray(bones.get(0));
        if (object == null)
            object = data.optJSONObject(bones.get(0));
        try {

            String object_key = bones.get(0);
            while (bones.size() > 1) {
                bones.remove(0);
                object_key += "."+bones.get(0);
                object = object instanceof JSONArray ? ((JSONArray)object).get(Integer.parseInt(bones.get(0))) : ((JSONObject)object).get(bones.get(0));

                if (object instanceof JSONArray) {
                    bones.remove(0);
                    if (bones.size()==0) {
                        for (int i=((JSONArray)object).length()-1;i>=0;i--) {
                            ((JSONArray)object).getJSONObject(i).put("object_key", object_key+"."+i);
                        }
                        continue;
                    }
                    object = ((JSONArray)object).getJSONObject(Integer.parseInt(bones.get(0)));
                    object_key += "."+bones.get(0);
                }

                ((JSONObject)object).put("object_key", object_key);
            }

            if (object != null)
                return object.toString();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Get the Object set under "jsonObjectName" inside the page data set including all the sections (array or object) in there
     */
    public Object getObject(String jsonObjectName) {
        // Takes the same walk as getObjectAsString but returns the object itself. Changes made to
        // the result change the page data, and a failure anywhere gives null.
        String[] bonesLevel = jsonObjectName.split("\\.");
        ArrayList<String> bones = new ArrayList(Arrays.asList(bonesLevel));

        Object object = data.optJSONArray(bones.get(0));
        if (object == null)
            object = data.optJSONObject(bones.get(0));
        try {

            String object_key = bones.get(0);
            while (bones.size() > 1) {
                bones.remove(0);
                object_key += "."+bones.get(0);
                object = object instanceof JSONArray ? ((JSONArray)object).get(Integer.parseInt(bones.get(0))) : ((JSONObject)object).get(bones.get(0));

                if (object instanceof JSONArray) {
                    bones.remove(0);
                    if (bones.size()==0) {
                        for (int i=((JSONArray)object).length()-1;i>=0;i--) {
                            ((JSONArray)object).getJSONObject(i).put("object_key", object_key+"."+i);
                        }
                        continue;
                    }
                    object = ((JSONArray)object).getJSONObject(Integer.parseInt(bones.get(0)));
                    object_key += "."+bones.get(0);
                }

                ((JSONObject)object).put("object_key", object_key);
            }

            return object;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Get the Event set under "eventName" inside the page data set under "events"
     */
    public Event getEvent(String eventName, Event.EventCaller caller, Context context) {
        try {
            // Returns null when there is no "events" object or no entry for this name. The entry
            // may have any shape the Event constructor accepts.
            if (data.has("events") && data.getJSONObject("events").has(eventName)) {
                JSONObject events = data.getJSONObject("events");
                return new Event(events.get(eventName), caller, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean keepInHistory() {
        // Pages are kept in history unless "history" is explicitly false.
        return data.optBoolean("history", true);
    }

    /**
     * True only for goto, back and finish, which are actions that leave the current page. Null and
     * any other name give false.
     */
    private boolean shouldAbortLoading(String function) {

        if (function == null)
            return false;

        if (function.equals("goto"))
            return true;
        if (function.equals("back"))
            return true;
        if (function.equals("finish"))
            return true;
        return false;
    }

    /**
     * A missing or non-string "wrapper" is raised as a checked exception, so a caller has to
     * handle a page it cannot place.
     */
    public String getSection() throws InvalidPageConfigurationException {
        try {
            return data.getString("wrapper");
        } catch (Exception e) {
            //Don't load the page
            throw new InvalidPageConfigurationException();
        }
    }

    public class InvalidPageConfigurationException extends Exception {

        @Override
        public String getMessage() {
            return "The configuration file has an invalid format";
        }
    }

}
