/*
 * Builds the main menu screen: a banner and four group views, each of which runs a named Event
 * when tapped. onCreateView inflates fragment_main into the inherited v field, sets the banner's
 * format and loads it, passes the four groups to setAsButton, and finally calls loadFromSource.
 * onClick maps each group id to an event key of the form <id name>.onclick and runs it with
 * CustomApplication's current activity and the view's context. refresh only reruns loadFromSource.
 */
package com.ralrorio.baseproject.gui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.monetization.ads.BannerLayout;
import com.codoozer.bake.bread.calculator.CustomApplication;
import com.codoozer.bake.bread.calculator.R;

public class MainFragment extends BaseFragment {

	View element;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_main, container, false);

		// The bannerMenu view in fragment_main must be a BannerLayout. Any other view type throws
		// ClassCastException here.
		BannerLayout bannerMenu = v.findViewById(R.id.bannerMenu);
		bannerMenu.setFormat("large");
		bannerMenu.load("menu");

		// Each group passed to setAsButton also needs a matching case in onClick, because ids
		// without a case do nothing there.
		setAsButton(v.findViewById(R.id.groupFocaccia));

		setAsButton(v.findViewById(R.id.groupLoaf));

		setAsButton(v.findViewById(R.id.groupBaguette));

		setAsButton(v.findViewById(R.id.groupCiabatta));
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
		// Tapping groupLoaf, for example, runs the Event built from
		// Event.getEvent("groupLoaf.onclick", ...). Case order does not matter because every case
		// breaks.
		switch (view.getId()) {
			case R.id.groupBaguette:
				new Event(Event.getEvent("groupBaguette.onclick", view.getContext()),
						CustomApplication.instance.currentActivity, view.getContext()).execute(null);
				 break;
			case R.id.groupCiabatta:
				new Event(Event.getEvent("groupCiabatta.onclick", view.getContext()),
						CustomApplication.instance.currentActivity, view.getContext()).execute(null);
				 break;
			case R.id.groupFocaccia:
				new Event(Event.getEvent("groupFocaccia.onclick", view.getContext()),
						CustomApplication.instance.currentActivity, view.getContext()).execute(null);
				 break;
			case R.id.groupLoaf:
				new Event(Event.getEvent("groupLoaf.onclick", view.getContext()),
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
		// Strips every @element. occurrence, so @element.text reaches BaseFragment as text.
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
