package com.ralrorio.baseproject.app.content;

import android.net.Uri;
import android.widget.ImageView;

import com.codoozer.bake.bread.calculator.R;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.util.Util;

/**
 * Shows images named by a value: a drawable such as "@drawable/icon", or a file or content URI.
 */
public class ContentLoader {

    public static void add(String key, String value, ImageView view) {
        String content = String.valueOf(PropertyManager.get(value));
        if (content.startsWith("@drawable/"))
            view.setImageResource(Util.getResId(content.substring(10), R.drawable.class));
        else
            view.setImageURI(Uri.parse(content));
    }
}
