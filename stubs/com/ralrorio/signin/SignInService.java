/*
 * Stand-in for the sign-in service that the app's accounts would use; no such service can be had
 * here. It keeps no accounts and checks nothing remotely: it accepts a non-empty user and password.
 */
package com.ralrorio.signin;

public class SignInService {

    public static boolean signup(String user, String password) {
        return accepts(user, password);
    }

    public static boolean login(String user, String password) {
        return accepts(user, password);
    }

    private static boolean accepts(String user, String password) {
        return user != null && !user.isEmpty() && password != null && !password.isEmpty();
    }
}
