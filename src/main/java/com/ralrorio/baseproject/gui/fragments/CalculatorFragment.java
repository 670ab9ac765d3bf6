/*
 * Calculator screen: the user types a flour amount, and each edit stores it under
 * "@property.flour" and runs the configured "flourInputText.onchanged" event. Yeast, oil, salt and
 * water amounts, plus any outside change to the flour value, come back through onPropertyReady
 * tagged by name and are written into their views on the UI thread. flourInputTextListenerFlag
 * keeps the text watcher and the property callback from setting off each other. The property
 * listeners registered in loadFromSource are removed in onDetach under the same tags.
 */
package com.ralrorio.baseproject.gui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.app.monetization.ads.BannerLayout;
import com.ralrorio.baseproject.util.ObjectUtil;
import com.codoozer.bake.bread.calculator.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

public class CalculatorFragment extends BaseFragment implements PropertyManager.PropertyListener {

    /**
     * The flour edit text, kept as a field so the editor-action listener can hide the keyboard for
     * it.
     */
    View element;
    /**
     * True while either the watcher or the property callback is writing the flour value, so the
     * other side returns early instead of echoing the change back.
     */
    boolean flourInputTextListenerFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_calculator, container, false);

        final BannerLayout bannerLayout = v.findViewById(R.id.bannerCalc);
        bannerLayout.setFormat("large");
        bannerLayout.load("calculator");

        // hidden unless the configured condition holds
        final View conditionalElement = v.findViewById(R.id.txtOilGroup);
        // The condition may report later, and only a true result shows the group; false leaves it
        // hidden.
        conditionalElement.setVisibility(View.GONE);
        JSONObject oilOption = (JSONObject) Event.getEvent("txtOilGroup.if", getContext());
        PropertyManager.checkCondition(oilOption, getContext(), new PropertyManager.ConditionListener() {
            @Override
            public void onConditionResult(boolean result) {
                if (result) {
                    conditionalElement.setVisibility(View.VISIBLE);
                }
            }
        });

        element = v.findViewById(R.id.flourInputText_edittext);
        ((TextInputEditText) element).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence value, int start, int before, int count) {
                if (flourInputTextListenerFlag) {
                    return;
                }

                // If PropertyManager.set notifies the flour listener at once on the UI thread,
                // runOnUiThread runs the Runnable immediately. It finds the flag set and returns,
                // so the text being typed is not rewritten under the cursor.
                flourInputTextListenerFlag = true;

                // Stored on every keystroke, including when the field becomes empty.
                PropertyManager.set("@property.flour", ObjectUtil.fixObjectType(value.toString()));

                flourInputTextListenerFlag = false;

                // Runs after the flag is cleared, so values the event changes can update the field
                // and the amounts.
                new Event(Event.getEvent("flourInputText.onchanged", getContext()), instance, getContext()).execute(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Restored after the watcher is attached, so the stored flour gives the chosen bread's
        // amounts through flourInputText.onchanged.
        try {
            String number = PropertyManager.get("@property.flour").toString();
            // "null" and the key text itself count as no stored flour. A null result throws on
            // toString, the catch handles it, and the field stays empty.
            if (!number.equals("null") && !number.equals("@property.flour")) {
                ((TextInputEditText) element).setText(number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextInputEditText) element).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next, Search and Done all close the keyboard and drop focus. Returning true
                // consumes the action, so Next does not move focus on its own.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(element.getWindowToken(), 0);
                    element.clearFocus();
                    return true;
                }

                return false;
            }
        });

        loadFromSource();

        return v;
    }

    /**
     * For each ingredient, the listener catches later changes and the get with the same tag
     * fetches the current value. Both arrive in onPropertyReady under that tag.
     */
    private void loadFromSource() {
        PropertyManager.addPropertyListener("@property.yeast", this, "yeastAmount");
        PropertyManager.get("@property.yeast", getContext(), this, "yeastAmount");

        PropertyManager.addPropertyListener("@property.oil", this, "oilAmount");
        PropertyManager.get("@property.oil", getContext(), this, "oilAmount");

        PropertyManager.addPropertyListener("@property.salt", this, "saltAmount");
        PropertyManager.get("@property.salt", getContext(), this, "saltAmount");

        PropertyManager.addPropertyListener("@property.water", this, "waterAmount");
        PropertyManager.get("@property.water", getContext(), this, "waterAmount");

        PropertyManager.addPropertyListener("@property.flour", this, "flourInputText");
        PropertyManager.get("@property.flour", getContext(), this, "flourInputText");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The tags must match those registered in loadFromSource, or the listeners stay
        // registered.
        PropertyManager.removeListener("@property.yeast", "yeastAmount");
        PropertyManager.removeListener("@property.oil", "oilAmount");
        PropertyManager.removeListener("@property.salt", "saltAmount");
        PropertyManager.removeListener("@property.water", "waterAmount");
        PropertyManager.removeListener("@property.flour", "flourInputText");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void refresh(String target) {
        // Re-registers and re-fetches every value, so each amount view is filled again.
        loadFromSource();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public Object getElementProperty(String path) {

        if (path == null) {
            return null;
        }

        // Strips the event-side prefix: "@element.txtOilGroup.visible" becomes
        // "txtOilGroup.visible" before the base lookup.
        path = path.replace("@element.", "");

        return super.getElementProperty(path);
    }

    @Override
    public void setElementProperty(String path, String s) {

        super.setElementProperty(path, s);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPropertyReady(final String tag, final Object rawValue) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        // A fragment no longer attached has no activity, and the update is dropped.
        if (activity == null) {
            return;
        }
        // Callbacks may arrive off the UI thread, and views may only be changed on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Null values are ignored and the views keep their previous text.
                    if (rawValue != null) {
                        if (tag.equals("flourInputText")) {
                            if (flourInputTextListenerFlag) {
                                return;
                            }

                            flourInputTextListenerFlag = true;

                            // Found through the TextInputLayout id rather than the cached element
                            // field.
                            EditText editText = ((TextInputLayout) v.findViewById(R.id.flourInputText)).getEditText();
                            // Keeps the cursor where it was when the value is rewritten from
                            // outside, or at the end of a shorter value.
                            int cursorPosition = editText.getSelectionEnd();

                            editText.setText(rawValue.toString());
                            // Example: cursor at 3 in "500" and new value "1000" keeps it at 3; a
                            // new value "5" clamps it to min(3, 1) = 1.
                            editText.setSelection(Math.min(cursorPosition, editText.length()));

                            flourInputTextListenerFlag = false;
                        } else if (tag.equals("waterAmount")) {
                            TextView waterAmount = v.findViewById(R.id.waterAmount);
                            waterAmount.setText(ObjectUtil.objectToDouble(rawValue.toString(), 0, 0));
                        } else if (tag.equals("saltAmount")) {
                            TextView saltAmount = v.findViewById(R.id.saltAmount);
                            saltAmount.setText(ObjectUtil.objectToDouble(rawValue.toString(), 0, 0));
                        } else if (tag.equals("oilAmount")) {
                            TextView oilAmount = v.findViewById(R.id.oilAmount);
                            oilAmount.setText(ObjectUtil.objectToDouble(rawValue.toString(), 0, 0));
                        } else if (tag.equals("yeastAmount")) {
                            TextView yeastAmount = v.findViewById(R.id.yeastAmount);
                            yeastAmount.setText(ObjectUtil.objectToDouble(rawValue.toString(), 0, 0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
