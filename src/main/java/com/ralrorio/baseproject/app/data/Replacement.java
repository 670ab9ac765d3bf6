package com.ralrorio.baseproject.app.data;

/**
 * One (@...) reference of an expression that PropertyManager.replace resolves; the references are
 * sorted by their length, shortest first.
 */
public class Replacement {
    String key;
    int length;

    public Replacement(String key) {
        this.key = key;
        this.length = key.length();
    }

    /**
     * Writes a resolved value in place of a reference inside this key.
     */
    public void replace(String reference, String value) {
        key = key.replace(reference, value);
        length = key.length();
    }
}
