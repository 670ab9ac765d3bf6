/*
 * Base for page fragments. It runs the attached Page's events at lifecycle points: "onloaded" on
 * the first start, "onreturned" on later starts, and "onbackpressed" when back is pressed. On
 * every start it also registers itself as the current fragment of the application's current
 * activity. Those events read and write properties of views inside the inflated layout v through
 * getElementProperty and setElementProperty. Subclasses must inflate v in onCreateView, because
 * the base returns null, and page must be set before onStart for any event to run.
 */
package com.ralrorio.baseproject.gui.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.util.Util;
import com.codoozer.bake.bread.calculator.CustomApplication;
import com.codoozer.bake.bread.calculator.R;
import com.google.android.material.textfield.TextInputEditText;

public class BaseFragment extends Fragment implements View.OnClickListener, Event.EventCaller {
    private OnFragmentInteractionListener mListener;
    public Page page;
    /**
     * Per-instance flag, so a newly created fragment runs "onloaded" again, while a kept instance
     * started a second time runs "onreturned".
     */
    boolean alreadyStarted = false;
    View v;
    /**
     * True while an "onbackpressed" event is running; presses in that time return false at once.
     */
    boolean blockBackPress = false;

    BaseFragment instance = this;
    /**
     * Static, so a single press state is shared by every view using touchListener.
     */
    private static boolean shouldntTouch = false;

    public BaseFragment() {
        // Required empty public constructor
    }

    public void setPage(Page page) {
        this.page = page;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Done on every start, so the fragment started most recently becomes the current one.
        if (CustomApplication.instance.currentActivity != null) {
            CustomApplication.instance.currentActivity.setCurrentFragment(this);
        }

        // First start: "onloaded" runs and the flag is set. Each later start, e.g. when this
        // screen comes back into view, runs "onreturned" instead. Events the page does not define
        // (null) are skipped.
        if (!alreadyStarted) {

            if (page != null) {
                Event onLoadedEvent = page.getEvent("onloaded", this, getContext());
                if (onLoadedEvent != null)
                    onLoadedEvent.execute(null);
            }

            alreadyStarted = true;
        } else {
            if (page != null) {
                Event onReturnedEvent = page.getEvent("onreturned", this, getContext());
                if (onReturnedEvent != null)
                    onReturnedEvent.execute(null);

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Returns true only when an "onbackpressed" event was started. It returns false when the page
     * has none or a previous one has not finished.
     */
    public boolean onBackPressed() {
        if (blockBackPress) {
            return false;
        }
        Event backPressedEvent = page == null ? null : page.getEvent("onbackpressed", this, getContext());
        if (backPressedEvent != null) {
            // Set before execute so a second press during the event is refused. The flag is
            // cleared only by the listener's success or failure callback.
            blockBackPress = true;
            backPressedEvent.execute(new Event.EventListener() {
                @Override
                public void onSuccess() {
                    blockBackPress = false;
                }

                @Override
                public void onFailed() {
                    blockBackPress = false;
                }
            });
            return true;
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Same "elementId.property" scheme as the dialog version, extended with "visible" and
     * "hintColor" and with TextInputEditText handling for size and color. Exceptions are printed
     * and swallowed.
     */
    @Override
    public void setElementProperty(String path, String s) {
        try {
            String[] properties = path.split("\\.");

            int resID = Util.getResId(properties[0], R.id.class);

            if (resID > 0) {
                View element = v.findViewById(resID);
                if (element != null) {
                    if (properties[1].equals("alpha")) {
                        element.setAlpha(Float.parseFloat(s));
                    } else if (properties[1].equals("font")) {
                        if (s.startsWith("@font"))
                            s = s.substring(6);

                        String font = (String) PropertyManager.get(s);
                        int fontID = Util.getResId(font, R.font.class);
                        Typeface typeface = ResourcesCompat.getFont(getContext(), fontID);

                        if (element instanceof TextView) {
                            ((TextView) element).setTypeface(typeface);
                        } else if (element instanceof TextInputEditText) {
                            ((TextInputEditText) element).setTypeface(typeface);
                        }


                    } else if (properties[1].equals("font_size")) {
                        // s is a PropertyManager key; the size is read from its value.
                        float fontSize = Float.parseFloat(PropertyManager.get(s).toString());
                        if (element instanceof TextView) {
                            ((TextView) element).setTextSize(fontSize);
                        } else if (element instanceof TextInputEditText) {
                            ((TextInputEditText) element).setTextSize(fontSize);
                        }
                    } else if (properties[1].equals("value")) {
                        if (element instanceof Switch) {
                            ((Switch) element).setChecked(Boolean.parseBoolean(s));
                        } else if (element instanceof SeekBar) {
                            ((SeekBar) element).setProgress(Integer.parseInt(s));
                        }
                    } else if (properties[1].equals("backgroundColor")) {
                        if (s.startsWith("@color")) {
                            s = s.substring(7);

                            int colorID = Util.getResId(s, R.color.class);
                            int color = getResources().getColor(colorID);
                            element.setBackgroundColor(color);
                        }
                    } else if (properties[1].equals("color")) {
                        if (s.startsWith("@color")) {
                            s = s.substring(7);

                            int colorID = Util.getResId(s, R.color.class);

                            if (element instanceof TextView) {
                                int color = getResources().getColor(colorID);
                                ((TextView) element).setTextColor(color);
                            } else if (element instanceof TextInputEditText) {
                                int color = getResources().getColor(colorID);
                                ((TextInputEditText) element).setTextColor(color);
                            }
                        }
                    } else if (properties[1].equals("visible")) {
                        // Only the exact string "true" shows the view; anything else, such as
                        // "false" or "1", makes it GONE, so it takes no layout space.
                        if (s.equals("true")) {
                            element.setVisibility(View.VISIBLE);
                        } else {
                            element.setVisibility(View.GONE);
                        }
                    } else if (properties[1].equals("hintColor")) {
                        // As with the other colors, only "@color/name" references are applied; the
                        // element is cast to TextInputEditText.
                        if (s.startsWith("@color")) {
                            s = s.substring(7);

                            int colorID = Util.getResId(s, R.color.class);

                            int color = getResources().getColor(colorID);
                            ((TextInputEditText) element).setHintTextColor(color);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only "visible" is answered, as a Boolean; any other property or an unknown id gives null.
     * Unlike the setter, nothing is caught, so the path must contain a dot and v must hold the
     * view.
     */
    @Override
    public Object getElementProperty(String path) {
        String[] properties = path.split("\\.");

        int resID = Util.getResId(properties[0], R.id.class);

        if (resID > 0) {
            View element = v.findViewById(resID);
            if (properties[1].equals("visible")) {
                return element.getVisibility() == View.VISIBLE;
            }
        }

        return null;
    }


    protected void setAsButton(View b) {
        b.setClickable(true);
        b.setOnTouchListener(touchListener);
        b.setOnClickListener(this);
    }

    /**
     * Hook with no effect here; subclasses override it to reload their content.
     */
    public void refresh(String target) {
        return;
    }

    /**
     * A press on a view already below full opacity, e.g. alpha 0.5 set through setElementProperty,
     * leaves it at 0.5 and sets shouldntTouch, so the release does not restore it to 1. A view at
     * alpha 1 goes to 0.25 on press and back to 1 on release. The flag is reset after every
     * release or cancel.
     */
    public static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (view.getAlpha() < 1f) {
                        shouldntTouch = true;
                    } else {
                        view.setAlpha(0.25f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!shouldntTouch)
                        view.setAlpha(1f);

                    shouldntTouch = false;
                    break;
            }
            return false;
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
