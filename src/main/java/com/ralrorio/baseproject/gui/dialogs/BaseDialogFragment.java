/*
 * Builds an AlertDialog from a JSON description given to setFunction: an optional title, an
 * optional page layout inflated into the view, and up to three buttons. Every resource name is
 * derived from the description's "object_key" string. Button clicks and the dialog's showing each
 * run an Event, with this fragment passed as the caller. That lets the Event change views in the
 * inflated layout through setElementProperty. setFunction must be called before the dialog is
 * created, because onCreateDialog and the show listener both read the stored JSON.
 */
package com.ralrorio.baseproject.gui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.ralrorio.baseproject.app.Config;
import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.util.Util;
import com.codoozer.bake.bread.calculator.R;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONObject;

public class BaseDialogFragment extends DialogFragment implements Event.EventCaller, View.OnClickListener {
    String title;
    String text;
    /**
     * Two slots, indexed by the OK (0) and CANCEL (1) constants; setEvent with any other id throws
     * ArrayIndexOutOfBoundsException.
     */
    Object[] events = new Object[2];
    // ok and cancel button labels
    int positiveLabelID = -1;
    int negativeLabelID = -1;
    DialogListener listener;
    /**
     * Lets the anonymous listeners below pass the fragment itself as the EventCaller, since inside
     * them `this` means the listener.
     */
    BaseDialogFragment instance = this;
    /**
     * The inflated page layout; it stays null when the description has no "page", and
     * setElementProperty searches only inside it.
     */
    View v;

    protected Page page;
    private JSONObject function;
    public static final byte OK = 0;
    public static final byte CANCEL = 1;

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * If "page" is absent or the lookup fails, the exception is printed and page keeps its
     * previous value.
     */
    public void setFunction(JSONObject function, Context c) {
        this.function = function;
        try {
            page = Page.getPage(function.getString("page"), c);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setPositiveButton(int labelRes) {
        positiveLabelID = labelRes;
    }

    public void setNegativeButton(int labelRes) {
        negativeLabelID = labelRes;
    }

    public void setEvent(int id, Object function) {
        events[id] = function;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        try {
            // A missing "object_key" throws here and skips everything below, yet the catch still
            // lets an empty dialog be created and returned. The same happens when setFunction was
            // never called.
            final String objectKey = function.getString("object_key");
            if (function.has("title"))
                builder.setTitle(Util.getResId(objectKey.replace(".", "__") + "__modal__title", R.string.class));

            if (function.has("page")) {
                Page p = Page.getPage(function.getString("page"), getContext());
                // The layout resource is "fragment_" plus the page name, and v is kept so element
                // properties can later be set on its children.
                v = getActivity().getLayoutInflater().inflate(Util.getResId("fragment_" + p.getName(), R.layout.class), null);
                builder.setView(v);
                // Runs after v is assigned, so subclasses can look up views inside it.
                customizeView();
            }

            if (function.has("buttons")) {
                JSONObject buttons = function.getJSONObject("buttons");

                if (buttons.has("ok")) {
                    builder.setPositiveButton(Util.getResId(objectKey.replace(".", "__") + "__modal__button__ok__label", R.string.class), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The Config key keeps the raw dotted object key, e.g.
                            // "home.info.buttons.ok.onclick", unlike the underscored resource
                            // names. The event runs with no completion listener, and the
                            // AlertDialog dismisses itself after the click.
                            new Event(Config.getString(objectKey + ".buttons.ok.onclick"), instance, getContext()).execute(null);
                        }
                    });
                }

                if (buttons.has("cancel")) {
                    builder.setNegativeButton(Util.getResId(objectKey.replace(".", "__") + "__modal__button__cancel__label", R.string.class), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Event(Config.getString(objectKey + ".buttons.cancel.onclick"), instance, getContext()).execute(null);
                        }
                    });
                }

                if (buttons.has("neutral")) {
                    builder.setNeutralButton(Util.getResId(objectKey.replace(".", "__") + "__modal__button__neutral__label", R.string.class), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Event(Config.getString(objectKey + ".buttons.neutral.onclick"), instance, getContext()).execute(null);
                        }
                    });
                }


            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Created outside the try, so any parts added before a failure (title, view, earlier
        // buttons) are kept and a dialog is always returned.
        final AlertDialog dialog = builder.create();
        // The page's "onloaded" event is delayed until the dialog is on screen, so the inflated
        // views it may change are already attached.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                try {
                    if (function.has("page")) {
                        Page p = Page.getPage(function.getString("page"), getContext());
                        p.getEvent("onloaded", instance, getContext()).execute(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return dialog;
    }

    /**
     * The touch listener returns false, so the press still reaches onClick after the dimming.
     */
    protected void setAsButton(View b) {
        b.setClickable(true);
        b.setOnTouchListener(BaseDialogFragment.touchListener);
        b.setOnClickListener(this);
    }

    /**
     * Hook for subclasses, called from onCreateDialog only when a page layout was inflated.
     */
    protected void customizeView() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * path is "elementId.property", e.g. "btnOk.alpha" with s "0.5", which finds the view with id
     * btnOk and sets its alpha to 0.5. Unknown ids, missing views and unknown properties change
     * nothing. Every exception, including a null v or a path without a dot, is printed and
     * swallowed.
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
                        // substring(6) drops "@font" and the one separator after it. The rest is a
                        // PropertyManager key whose value names the font resource.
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
                        // s is a PropertyManager key whose value is parsed as the size, not a
                        // number itself.
                        float fontSize = Float.parseFloat(PropertyManager.get(s).toString());
                        ((TextView) element).setTextSize(fontSize);
                    } else if (properties[1].equals("value")) {
                        // Switches take "true"/"false" and SeekBars take an integer string; other
                        // view types are left unchanged.
                        if (element instanceof Switch) {
                            ((Switch) element).setChecked(Boolean.parseBoolean(s));
                        } else if (element instanceof SeekBar) {
                            ((SeekBar) element).setProgress(Integer.parseInt(s));
                        }
                    } else if (properties[1].equals("backgroundColor")) {
                        // Only "@color" references are applied: "@color/accent" becomes the
                        // resource name "accent". A literal value such as "#ffffff" is ignored.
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
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object getElementProperty(String s) {
        // This dialog reports no element properties and returns null for every path.
        return null;
    }

    /**
     * Shared by every view passed to setAsButton: it dims the view to 0.25 on press and restores
     * full opacity on release or cancel. It returns false so the normal click handling still runs.
     */
    public static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setAlpha(0.25f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setAlpha(1f);
                    break;
            }
            return false;
        }
    };
}
