package com.ralrorio.baseproject.app.data;

import com.ralrorio.baseproject.app.Event;

/**
 * The listener that a "listen" function registers: every change of the property runs its
 * "onchanged" event.
 */
public class ReferenceListenerFunction implements PropertyManager.PropertyListener {
    Event event;

    public ReferenceListenerFunction(Event event) {
        this.event = event;
    }

    @Override
    public void onPropertyReady(String key, Object o) {
        event.execute(null);
    }
}
