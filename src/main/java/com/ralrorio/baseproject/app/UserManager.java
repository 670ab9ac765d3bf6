package com.ralrorio.baseproject.app;

import android.content.Context;

import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.signin.SignInService;

import org.json.JSONObject;

/**
 * Account functions. The user and password come from the function's "user" and "password" fields,
 * resolved through PropertyManager; the signed-in user is kept as @cookie.user.
 */
public class UserManager {

    public static void signup(JSONObject function, Context context) {
        String user = field(function, "user");
        if (SignInService.signup(user, field(function, "password")))
            PropertyManager.set("@cookie.user", user);
    }

    public static void login(JSONObject function, Context context) {
        String user = field(function, "user");
        if (SignInService.login(user, field(function, "password")))
            PropertyManager.set("@cookie.user", user);
    }

    public static void logout(JSONObject function) {
        PropertyManager.set("@cookie.user", null);
    }

    private static String field(JSONObject function, String name) {
        Object value = PropertyManager.get(function.optString(name));
        return value == null ? null : value.toString();
    }
}
