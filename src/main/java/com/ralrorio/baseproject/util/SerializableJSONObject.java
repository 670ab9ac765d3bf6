package com.ralrorio.baseproject.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A JSONObject that can travel in a Bundle, as Page keeps its view definition.
 */
public class SerializableJSONObject extends JSONObject implements Serializable {

    public SerializableJSONObject(String json) throws JSONException {
        super(json);
    }
}
