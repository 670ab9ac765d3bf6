/*
 * Shows the first welcome screen and forwards a tap on its continue button to the app's Event
 * mechanism. onCreateView inflates fragment_cdz_addon_welcome_1 into the inherited v field, passes
 * the continue button to setAsButton and calls loadFromSource. onClick reacts only to that
 * button's id: it builds an Event from the key cdz_welcome_1_continue_button.onclick, the current
 * activity and the view's context, and executes it.
 */
package com.ralrorio.baseproject.gui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorio.baseproject.app.Event;
import com.codoozer.bake.bread.calculator.CustomApplication;
import com.codoozer.bake.bread.calculator.R;

public class Cdz_addon_welcome_1Fragment extends BaseFragment {

	View element;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_cdz_addon_welcome_1, container, false);

		setAsButton(v.findViewById(R.id.cdz_welcome_1_continue_button));

		loadFromSource();
		return v;
	} 

	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onClick(View view) {
		// Ids other than the continue button fall through the switch and do nothing.
		switch (view.getId()) {
			case R.id.cdz_welcome_1_continue_button:
				new Event(Event.getEvent("cdz_welcome_1_continue_button.onclick", view.getContext()),
						CustomApplication.instance.currentActivity, view.getContext()).execute(null);
                break;
		}
	}
	
	@Override
	public void refresh(String elementIdentifier) {
		loadFromSource();
	}

	private void loadFromSource() {
		
		
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	@Override
	public Object getElementProperty(String property) {
		if (property == null) {
			return null;
		}
		// replace drops every occurrence, so @element.text reaches BaseFragment as text; the null
		// check above keeps replace from throwing on a null name.
		property = property.replace("@element.", "");

		return super.getElementProperty(property);
	}

	@Override
	public void setElementProperty(String property, String value) {
		super.setElementProperty(property, value);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
