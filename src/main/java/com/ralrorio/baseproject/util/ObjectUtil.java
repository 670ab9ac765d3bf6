/*
 * Converts loosely typed property values and runs arithmetic on named properties held by
 * PropertyManager. fixObjectType and the objectTo helpers turn strings into Boolean, Integer,
 * Double or rounded text. multiply, divide, increase, reduce and round each read an action
 * JSONObject whose what and by (or decimals) entries name properties. Each of those five asks
 * PropertyManager for both values through an anonymous listener, waits until both have arrived,
 * computes, and writes the result back under the property named by what, so the first operand is
 * overwritten. In those five methods, failures are printed and leave the property unchanged.
 */
package com.ralrorio.baseproject.util;

import android.content.Context;

import com.ralrorio.baseproject.app.data.PropertyManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class ObjectUtil {

    /**
     * Tries the string forms in order. true and false become Boolean. A value wrapped in double
     * quotes loses them, so a quoted 7 stays the text 7. Next comes Integer, then Double, so
     * 3000000000 overflows int and becomes 3.0E9. Anything else has \@ unescaped to @. Non-strings
     * and null come back unchanged.
     */
    public static Object fixObjectType(Object obj) {
        if (obj instanceof String) {

            //handle boolean types
            if (((String)obj).equals("true")) {
                obj = true;
            } else if (((String)obj).equals("false")) {
                obj = false;

            //handle string types
            }  else if (((String)obj).startsWith("\"") && ((String)obj).endsWith("\"")) {
                obj = ((String)obj).substring(1, ((String)obj).length()-1);
            } else {
                try {
                    obj = Integer.parseInt((String) obj);
                } catch(Exception e) {
                    //Is not an integer
                    try {
                        obj = Double.parseDouble((String) obj);
                    } catch (Exception e2) {
                        //Last attempt. Handle escaped characters
                        obj = ((String)obj).replace("\\@", "@");
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Parses obj's text as an int; null, 3.0 or an out-of-range value yields defaultValue.
     */
    public static int objectToInteger(Object obj, int defaultValue) {
        try {
            return Integer.parseInt(obj.toString());
        } catch(Exception e) {}
        return defaultValue;
    }

    /**
     * Rounds half up to decimals places (negative values clamp to 0) and returns text, or
     * defaultValue as text on failure. new BigDecimal(double) keeps the exact binary value, so
     * 2.675 with 2 decimals gives 2.67, not 2.68. NaN and infinities also fall back to the
     * default.
     */
    public static String objectToDouble(Object obj, int decimals, int defaultValue) {
        try {
            double d = Double.parseDouble(obj.toString());
            if (decimals < 0) decimals = 0;
            BigDecimal roundedNumber = new BigDecimal(d);
            roundedNumber = roundedNumber.setScale(decimals, RoundingMode.HALF_UP);
            return roundedNumber.toString();
        } catch(Exception e) {}
        return "" + defaultValue;
    }

    public static void multiply(Context context, JSONObject object) {
        // Both keys must be present; otherwise nothing is requested and the property stays as it
        // is.
        if (!object.has("what") || !object.has("by")) return;

        PropertyManager.PropertyListener listener = new PropertyManager.PropertyListener() {

            // Operands are kept on this listener between callbacks. Once both are set, every
            // further callback recomputes with the latest values.
            Object what, by;

            @Override
            public void onPropertyReady(String property, Object value) {

                // A missing value, or one whose text is null, is dropped, so nothing is computed
                // until a real value arrives.
                if (value == null || value.toString().equals("null")) return;

                if (property.equals("what")) {
                    what = value;
                } else if (property.equals("by")) {
                    by = value;
                }

                // Wait until both operands are available
                if (what == null || by == null) return;

                try {
                    Double doubleWhat = Double.parseDouble(what.toString());
                    Double doubleBy = Double.parseDouble(by.toString());
                    Double result = doubleWhat * doubleBy;

                    // Whole results are stored as Long and fractional ones as Double: 2.5 by 4
                    // gives Long 10, while 2.5 by 3 gives Double 7.5. longValue saturates, so 1e20
                    // is stored as Long.MAX_VALUE.
                    if (result%1 == 0) {
                        PropertyManager.set(object.getString("what"), new Long(result.longValue()));
                    } else {
                        PropertyManager.set(object.getString("what"), result);
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        try {
            // The last argument is the tag the listener expects back as property, telling the two
            // callbacks apart.
            PropertyManager.get(object.getString("what"), context, listener, "what");
            PropertyManager.get(object.getString("by"), context, listener, "by");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void divide(Context context, JSONObject object) {
        if (!object.has("what") || !object.has("by")) return;

        PropertyManager.PropertyListener listener = new PropertyManager.PropertyListener() {

            Object what, by;

            @Override
            public void onPropertyReady(String property, Object value) {

                if (value == null || value.toString().equals("null")) return;

                if (property.equals("what")) {
                    what = value;
                } else if (property.equals("by")) {
                    by = value;
                }

                // Wait until both operands are available
                if (what == null || by == null) return;

                try {
                    Double doubleWhat = Double.parseDouble(what.toString());
                    Double doubleBy = Double.parseDouble(by.toString());
                    // Division by zero does not throw. 5 by 0 gives Infinity, whose remainder by 1
                    // is NaN, so Infinity is stored as a Double; 0 by 0 stores NaN.
                    Double result = doubleWhat / doubleBy;

                    if (result%1 == 0) {
                        PropertyManager.set(object.getString("what"), new Long(result.longValue()));
                    } else {
                        PropertyManager.set(object.getString("what"), result);
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        try {
            PropertyManager.get(object.getString("what"), context, listener, "what");
            PropertyManager.get(object.getString("by"), context, listener, "by");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void increase(Context context, JSONObject object) {
        if (!object.has("what") || !object.has("by")) return;

        PropertyManager.PropertyListener listener = new PropertyManager.PropertyListener() {

            Object what, by;

            @Override
            public void onPropertyReady(String property, Object value) {

                if (value == null || value.toString().equals("null")) return;

                if (property.equals("what")) {
                    what = value;
                } else if (property.equals("by")) {
                    by = value;
                }

                // Wait until both operands are available
                if (what == null || by == null) return;

                try {
                    Double doubleWhat = Double.parseDouble(what.toString());
                    Double doubleBy = Double.parseDouble(by.toString());
                    // Adds by to what: 3 increased by 1.5 stores Double 4.5, and 3 increased by 2
                    // stores Long 5.
                    Double result = doubleWhat + doubleBy;

                    if (result%1 == 0) {
                        PropertyManager.set(object.getString("what"), new Long(result.longValue()));
                    } else {
                        PropertyManager.set(object.getString("what"), result);
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        try {
            PropertyManager.get(object.getString("what"), context, listener, "what");
            PropertyManager.get(object.getString("by"), context, listener, "by");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void reduce(Context context, JSONObject object) {
        if (!object.has("what") || !object.has("by")) return;

        PropertyManager.PropertyListener listener = new PropertyManager.PropertyListener() {

            Object what, by;

            @Override
            public void onPropertyReady(String property, Object value) {

                if (value == null || value.toString().equals("null")) return;

                if (property.equals("what")) {
                    what = value;
                } else if (property.equals("by")) {
                    by = value;
                }

                // Wait until both operands are available
                if (what == null || by == null) return;

                try {
                    Double doubleWhat = Double.parseDouble(what.toString());
                    Double doubleBy = Double.parseDouble(by.toString());
                    // Subtracts by from what: 10 reduced by 2.5 stores Double 7.5, and 10 reduced
                    // by 2 stores Long 8.
                    Double result = doubleWhat - doubleBy;

                    if (result%1 == 0) {
                        PropertyManager.set(object.getString("what"), new Long(result.longValue()));
                    } else {
                        PropertyManager.set(object.getString("what"), result);
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        try {
            PropertyManager.get(object.getString("what"), context, listener, "what");
            PropertyManager.get(object.getString("by"), context, listener, "by");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void round(Context context, JSONObject object) {
        if (!object.has("what") || !object.has("decimals")) return;

        PropertyManager.PropertyListener listener = new PropertyManager.PropertyListener() {

            Object what, decimals;

            @Override
            public void onPropertyReady(String property, Object value) {

                if (value == null || value.toString().equals("null")) return;

                if (property.equals("what")) {
                    what = value;
                } else if (property.equals("decimals")) {
                    decimals = value;
                }

                // Wait until both values are available
                if (what == null || decimals == null) return;

                try {
                    // decimals must be integer text; 2.0 throws here and the property stays
                    // unchanged. A negative precision is clamped to 0.
                    int precision = Integer.parseInt(decimals.toString());

                    if (precision < 0) precision = 0;

                    // Built from the text rather than a double, so 2.675 rounds half up to 2.68
                    // here, unlike objectToDouble. Text that is not a number throws and is
                    // printed.
                    BigDecimal roundedNumber = new BigDecimal(what.toString());
                    roundedNumber = roundedNumber.setScale(precision, RoundingMode.HALF_UP);

                    // Zero precision stores the BigDecimal itself, so 7.5 becomes 8. Otherwise the
                    // double is stored, which drops trailing zeros: 2.5 at two decimals is stored
                    // as 2.5, not 2.50.
                    if (precision == 0) {
                        PropertyManager.set(object.getString("what"), roundedNumber);
                    } else {
                        PropertyManager.set(object.getString("what"), roundedNumber.doubleValue());
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        try {
            PropertyManager.get(object.getString("what"), context, listener, "what");
            PropertyManager.get(object.getString("decimals"), context, listener, "decimals");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
