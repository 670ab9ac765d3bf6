/*
 * Runs a list of JSON action objects one step at a time. Each object names its action in a
 * "function" string, and doFunction maps that name to a code through functionNames. execute resets
 * the position and stores the listener. prepareNextFunction then takes the next object and passes
 * it through checkConditionsAfter (an optional "wait"), checkConditions (an optional "if") and
 * doFunction. Most actions end by calling prepareNextFunction again, so the list advances as a
 * chain of callbacks. The actions that return early leave advancing to a property callback, or to
 * the object this Event is handed to. The listener fires once the position passes the end.
 */
package com.ralrorio.baseproject.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.app.media.CustomMediaPlayer;
import com.ralrorio.baseproject.app.monetization.ads.InterstitialManager;
import com.ralrorio.baseproject.util.DateUtil;
import com.ralrorio.baseproject.util.ObjectUtil;
import com.ralrorio.baseproject.util.Util;
import com.codoozer.bake.bread.calculator.CustomApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event {

    /**
     * Lazily loaded cache of functions.json, shared by every Event. When opening it fails it stays
     * null, so the next getEvent call tries again.
     */
    private static JSONObject functionFile;


    /* ************************************
     * Functions provided
     * ************************************/

    public static final String[] functionNames = {
            "noop",         //0
            "goto",         //1
            "back",         //2
            "play",         //3
            "stop",         //4
            "set",          //5
            "popup",        //6
            "refresh",      //7
            "open",         //8
            "abort",        //9
            "signup",       //10
            "login",        //11
            "logout",       //12
            "finish",       //13
            "add",          //14
            "multiply",     //15
            "divide",       //16
            "increase",     //17
            "reduce",       //18
            "delete",       //19
            "round",         //20
            "browser",       //21
            "interstitial",     //22
            "reward",           //23
            "purchase",         //24
            "track",            //25
            "camera",           //26
            "file",             //27
            "upload",           //28
            "wait",             //29
            "loop",             //30
            "calendar",         //31
            "call",             //32
            "start",            //33
            "end",              //34
            "listen",           //35
            "address"           //36
    };

    /**
     * Each code equals the position of its name in functionNames, because doFunction switches on
     * the index that Util.indexOf finds in that array. A new action therefore needs its name and
     * its constant added at the same position. A name with no case in the switch, such as noop,
     * does nothing and the list moves on.
     */
    public static final byte NOOP = 0;
    public static final byte GOTO = 1;
    public static final byte BACK = 2;
    public static final byte PLAY = 3;
    public static final byte STOP = 4;
    public static final byte SET = 5;
    public static final byte POPUP = 6;
    public static final byte REFRESH = 7;
    public static final byte OPEN = 8;
    public static final byte ABORT = 9;
    public static final byte SIGNUP = 10;
    public static final byte LOGIN = 11;
    public static final byte LOGOUT = 12;
    public static final byte FINISH = 13;
    public static final byte ADD = 14;
    public static final byte MULTIPLY = 15;
    public static final byte DIVIDE = 16;
    public static final byte INCREASE = 17;
    public static final byte REDUCE = 18;
    public static final byte DELETE = 19;
    public static final byte ROUND = 20;


    public static final byte BROWSER = 21;

    public static final byte INTERSTITIAL = 22;
    public static final byte REWARD = 23;
    public static final byte PURCHASE = 24;

    public static final byte TRACK = 25;
    public static final byte CAMERA = 26;
    public static final byte FILE = 27;
    public static final byte UPLOAD = 28;

    public static final byte WAIT = 29;
    public static final byte LOOP = 30;
    public static final byte CALENDAR = 31;
    public static final byte CALL = 32;
    public static final byte START = 33;
    public static final byte END = 34;
    public static final byte LISTEN = 35;
    public static final byte ADDRESS = 36;



    /* ************************************
     * Statusing
     * ************************************/

    int currentIndex = 0;
    /**
     * Set by kill and checked at the top of prepareNextFunction. A step already running still
     * completes, but no later step starts and the listener is not called. Loop also reads this
     * flag through its enclosing Event.
     */
    boolean shouldAbortExecution = false;
    /**
     * Raised by goto, back, popup and finish so that the owner can skip its own page load. Nothing
     * in this class clears it again.
     */
    boolean shouldPreventPageLoading = false;

    /**
     * Stays null when a string fails to parse or jsa has another type. prepareNextFunction then
     * hits an exception on length(), which is swallowed, so no step runs and no listener is
     * called.
     */
    JSONArray functions;
    EventCaller eventCaller;
    Context context;
    /**
     * Creation time in milliseconds as a string. It is given as the last argument to
     * PropertyManager.get for the WAIT lookups and the Loop lookups.
     */
    String tag = System.currentTimeMillis() + "";
    String propertyKey;


    /**
     * Initialization
     */
    public Event(Object jsa, EventCaller eventCaller, Context context) {

        // Accepts three shapes. A single object becomes a one-element list, and an array is used
        // as it is.
        if (jsa instanceof JSONObject) {
            this.functions = new JSONArray();
            this.functions.put(jsa);
        } else if (jsa instanceof String) {
            try {
                // A string starting with "[" is parsed as a list, for example two objects give two
                // steps. Any other string is parsed as one object and wrapped in a one-element
                // list.
                if (((String) jsa).startsWith("["))
                    functions = new JSONArray((String) jsa);
                else {
                    functions = new JSONArray();
                    functions.put(new JSONObject((String) jsa));
                }
            } catch (Exception e) {
            }
        } else if (jsa instanceof JSONArray)
            this.functions = (JSONArray) jsa;

        this.eventCaller = eventCaller;
        this.context = context;
    }

    /**
     * Call this function for loading a copy of the predefined function (based on the function name)
     */
    public static Object getEvent(String functionName, Context context) {
        // Stored objects and arrays are re-parsed from their text, so the caller gets its own copy
        // and edits never reach the cache. Other values are returned unchanged, and a missing key
        // gives null. If the file cannot be opened, the exception is caught and null is returned.
        try {

            //if not already open, open the JSON file
            if (functionFile == null)
                functionFile = Util.openJSON(context, "functions.json");

            Object stored = functionFile.opt(functionName);
            if (stored instanceof JSONObject)
                return new JSONObject(stored.toString());
            else if (stored instanceof JSONArray)
                return new JSONArray(stored.toString());
            else
                return functionFile.opt(functionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void kill() {
        // Only raises the flag. The step in progress is not interrupted.
        shouldAbortExecution = true;
    }

    public boolean shouldPreventPageLoading() {
        return shouldPreventPageLoading;
    }

    /**
     * Call this function to execute the function and identify an action when finished
     */
    EventListener eventListener;

    public void execute(EventListener eventListener) {

        // Resetting the position lets the same Event run again from its first step. Loop relies on
        // this to re-run its body on each iteration.
        currentIndex = 0;

        this.eventListener = eventListener;

        //Execute the first task
        prepareNextFunction();
    }

    /**
     * When the function is finished (identified from outside), this function should be recalled
     * for executing the next function
     */
    public void prepareNextFunction() {

        try {

            //If we should abort execution, stop right here
            if (shouldAbortExecution)
                return;

            //If all functions are executed, call the listener
            if (currentIndex >= functions.length()) {
                if (eventListener != null) {
                    // The field is cleared before onSuccess runs, not after. The listener may call
                    // execute again, as Loop does, and that installs a new listener. Clearing
                    // afterwards would erase it. Clearing also ensures a second pass past the end
                    // does not report success twice.
                    EventListener listener = eventListener;
                    eventListener = null;
                    listener.onSuccess();
                }
                //Don't execute the next task
                return;
            }

            //Get the next task to execute
            final JSONObject function = functions.getJSONObject(currentIndex);
            // Advancing before the step runs means that ABORT, which sets the position to the end,
            // and any callback that calls prepareNextFunction both see the position after this
            // step.
            currentIndex++;

            //Check if we should wait before executing this function
            checkConditionsAfter(function);

        } catch (Exception ignored) {
        }
    }

    /**
     * Check if we should wait some time before checking the conditions and doing the function
     */
    private void checkConditionsAfter(final JSONObject function) {
        // "wait" is in seconds and may be fractional: 1.5 becomes 1500 ms. The delay runs on this
        // new thread; the condition check and the function then go back to the main thread, whose
        // Looper PropertyManager's handlers need.
        if (function.has("wait")) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        long interval = (long) (function.getDouble("wait") * 1000d);
                        Thread.sleep(interval);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                checkConditions(function);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        } else {
            checkConditions(function);
        }
    }


    /**
     * Check the conditions if set with the function. If the conditions are fulfilled, do the
     * function, otherwise do the else, if it's set, otherwise go to the next function
     */
    private void checkConditions(final JSONObject function) {
        // An "if" is checked asynchronously through PropertyManager. A fulfilled condition runs
        // the action. Otherwise the optional "else" runs as a nested Event with the same caller
        // and context. The nested Event's success or failure both resume this list, and so does an
        // exception inside the callback. An exception thrown outside the callback, for example
        // when "if" is not an object, is only printed, and the list does not advance.
        try {

            //Check if we have to verify any condition before doing this function
            if (function.has("if")) {
                //Check the condition
                PropertyManager.checkCondition(function.getJSONObject("if"), context, new PropertyManager.ConditionListener() {
                    @Override
                    public void onConditionResult(boolean isConditionFulfilled) {
                        try {
                            //The condition is fulfilled, so do the function
                            if (isConditionFulfilled) {
                                doFunction(function);
                            } else {
                                //Check if we have an "else": a list of functions to do if the condition is not fulfilled
                                if (function.getJSONObject("if").has("else")) {
                                    // "else" may have any shape the constructor accepts: an
                                    // object, an array or a JSON string.
                                    new Event(function.getJSONObject("if").get("else"), eventCaller, context).execute(new EventListener() {
                                        @Override
                                        public void onSuccess() {
                                            //continue
                                            prepareNextFunction();
                                        }

                                        @Override
                                        public void onFailed() {
                                            prepareNextFunction();
                                        }
                                    });
                                } else
                                    prepareNextFunction();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            prepareNextFunction();
                        }
                    }
                });
            } else
                doFunction(function);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Do the function described in the "function" parameter of the object passed as an attribute
     *
     * @param function Holds the function to be done and contains all the information needed to
     *                 take the action properly
     */
    private void doFunction(JSONObject function) {

        try {

            //Determine what should be done based on the function description
            int index = Util.indexOf(function.getString("function"), functionNames);
            // Cases that break fall through to the final prepareNextFunction call. Cases that
            // return must have something else resume the list, or it stops at that step.
            switch (index) {

                case GOTO:
                    gotoPage(function.getString("view"), context);
                    // Set after navigation has been requested, so that the owner knows not to load
                    // a page itself.
                    shouldPreventPageLoading = true;
                    break;

                case BACK:
                    CustomApplication.instance.goBack();
                    shouldPreventPageLoading = true;
                    break;

                case PLAY:
                    playAudio(function, context);
                    break;

                case STOP:
                    //stop the audio
                    PropertyManager.get(function.optString("what"), context, new PropertyManager.PropertyListener() {
                        @Override
                        public void onPropertyReady(String propertyKey, Object value) {
                            CustomMediaPlayer.stopAudio((String) value);
                        }
                    }, null);
                    break;

                // SET works in two stages. First "value" is resolved through PropertyManager.get.
                // Then a one-shot listener is registered on the target property before set is
                // called, so it is already in place whenever set reports the change. That listener
                // removes itself by its key and advances the list. If the value is never
                // delivered, the list waits at this step.
                case SET:
                    //set the value of a specified a property
                    final String what = function.optString("what");
                    if (what==null)
                        return;
                    PropertyManager.get(function.get("value"), CustomApplication.instance.getApplicationContext(), new PropertyManager.PropertyListener() {
                        @Override
                        public void onPropertyReady(final String propertyKey, Object value) {
                            try {
                                //Continue with the next function once the property has been set
                                PropertyManager.addPropertyListener(what, new PropertyManager.PropertyListener() {
                                    @Override
                                    public void onPropertyReady(String newPropertyKey, Object newValue) {
                                        PropertyManager.removeListener(what, newPropertyKey);
                                        prepareNextFunction();
                                    }
                                }, propertyKey);

                                //Do the set
                                PropertyManager.set(function.optString("what"), value, eventCaller, CustomApplication.instance.getApplicationContext());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, "event");

                    // Returns instead of breaking, because the property listener above is what
                    // advances the list.
                    return;
                case POPUP:
                    //loadPopup
                    CustomApplication.instance.showModal(function, eventCaller);
                    shouldPreventPageLoading = true;
                    break;

                case REFRESH:
                    CustomApplication.instance.refresh(null);
                    break;

                case OPEN:
                    open(function, context);
                    break;
                case ABORT:
                    // Moves the position to the end. The following prepareNextFunction therefore
                    // skips the remaining steps and still reports onSuccess.
                    currentIndex = functions.length();
                    break;
                case SIGNUP:
                    UserManager.signup(function, context);
                    break;
                case LOGIN:
                    UserManager.login(function, context);
                    break;
                case LOGOUT:
                    UserManager.logout(function);
                    break;
                case FINISH:
                    shouldPreventPageLoading = true;
                    CustomApplication.instance.shouldFinishCurrentSection();
                    break;
                // Has no action; the list simply moves on.
                case ADDRESS:
                    break;
                case BROWSER:
                    CustomApplication.instance.openBrowser(function.getString("url"));
                    break;
                case TRACK:
                    AnalyticsManager.track(function);
                    break;
                case ADD:
                    // "what" is re-parsed from its text as an object. When "what" is missing, opt
                    // gives null, the resulting exception is printed, and the list moves on.
                    PropertyManager.add(new JSONObject(function.opt("what").toString()), function.optString("key",null), function.optString("to"));
                    break;
                case MULTIPLY:
                    ObjectUtil.multiply(CustomApplication.instance.getApplicationContext(), function);
                    break;
                case DIVIDE:
                    ObjectUtil.divide(CustomApplication.instance.getApplicationContext(), function);
                    break;
                case INCREASE:
                    ObjectUtil.increase(CustomApplication.instance.getApplicationContext(), function);
                    break;
                case REDUCE:
                    ObjectUtil.reduce(CustomApplication.instance.getApplicationContext(), function);
                    break;
                case DELETE:
                    PropertyManager.delete(function.optString("what"), eventCaller);
                    break;
                case ROUND:
                    ObjectUtil.round(CustomApplication.instance.getApplicationContext(), function);
                    break;
                case INTERSTITIAL:
                    // Returns without advancing. This Event is passed to InterstitialManager,
                    // which is left to resume it.
                    InterstitialManager.show(function.optString("placement"), this);
                    return;
                case LISTEN:
                    //add listener
                    PropertyManager.addListenerFunction(function, eventCaller);
                    break;
                case WAIT:
                    // "seconds" is resolved through PropertyManager.get and then read as seconds,
                    // for example "2.5" gives a 2500 ms delay. The Handler binds to the Looper of
                    // the thread that delivers the value. An unparsable value advances at once. A
                    // missing "seconds" reaches break and also advances at once.
                    Object seconds = function.opt("seconds");
                    if (seconds != null) {
                        PropertyManager.get(seconds.toString(), context, new PropertyManager.PropertyListener() {
                            @Override
                            public void onPropertyReady(String key, Object value) {
                                try {
                                    double time = Double.parseDouble(value.toString());
                                    long delay = (long) (time * 1000d);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            prepareNextFunction();
                                        }
                                    }, delay);
                                } catch (Exception e) {
                                    prepareNextFunction();
                                }
                            }
                        }, tag);
                        return;
                    }
                    break;
                case LOOP:
                    //start the loop
                    new Loop(function);
                    break;
                case CALENDAR:
                    // Returns without advancing. This Event is handed to the calendar dialog
                    // helper.
                    DateUtil.showCalendarDialog(context, function, this);
                    return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after every case that breaks, and after any exception in the switch. A failing
        // step is therefore skipped and does not stop the list.
        prepareNextFunction();
    }

    /**
     * Page.getPage gives null when the view file cannot be opened, and that null is passed on to
     * gotoPage unchanged.
     */
    public void gotoPage(String pageName, Context context) {
        //Get the page defined in its view json
        Page page = Page.getPage(pageName, context);
        CustomApplication.instance.gotoPage(page);
    }

    public void open(JSONObject function, Context context) {
        try {
            // optString with a null fallback gives null only when "what" is absent. In that case
            // nothing opens.
            String url = function.optString("what", null);
            if (url == null)
                return;
            CustomApplication.instance.openBrowser(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *Plays an audio
     */
    private void playAudio(final JSONObject function, final Context context) {

        try {
            // "what" is resolved to the audio reference, which is cast to String. "loop" defaults
            // to false. The step does not wait for playback: doFunction moves on as soon as this
            // call returns.
            PropertyManager.get(function.optString("what"), context, new PropertyManager.PropertyListener() {
                @Override
                public void onPropertyReady(String propertyKey, Object value) {
                    boolean loop = function.optBoolean("loop", false);
                    CustomMediaPlayer.playAudio((String) value, loop, context);
                }
            }, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onSuccess is called from prepareNextFunction once the last step has been taken.
     */
    public interface EventListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * The element whose properties the steps read and write. It is passed on to nested else
     * Events, to the Loop body, and to the PropertyManager set, delete and listen calls.
     */
    public interface EventCaller {
        Object getElementProperty(String property);

        void setElementProperty(String property, String variable);
    }

    /**
     * Repeats the "what" actions as the nested Event whatEvent, acting as that Event's listener.
     * Setup is a chain that may be asynchronous: resolve "iterations", then "interval", then call
     * next. An iteration stops when the count is reached, the "while" condition fails, the
     * enclosing Event is killed, or the body fails.
     */
    private class Loop implements EventListener {

        /**
         * A maxIterations of -1 or 0 means no limit, because next only compares when it is above
         * 0.
         */
        long maxIterations, currentIteration;
        JSONObject runCondition;
        Event whatEvent;
        long interval = 0, iterationStart;
        boolean iterating, iterationDone;

        public Loop(final JSONObject function) {
            //get the properties
            //check the stop condition
            Object what = function.opt("what");
            if (what == null) {
                end();
                return;
            }

            // Starts at -1 so that the first next() brings the count to 0.
            currentIteration = -1;
            runCondition = function.optJSONObject("while");
            whatEvent = new Event(what, eventCaller, context);

            Object iterations = function.opt("iterations");
            if (iterations != null) {
                PropertyManager.get(iterations.toString(), context, new PropertyManager.PropertyListener() {
                    @Override
                    public void onPropertyReady(String key, Object value) {
                        try {
                            // For example, "3" runs iterations 0, 1 and 2, and next ends the loop
                            // when the count reaches 3. Unparsable text means no limit.
                            maxIterations = Long.parseLong(value.toString());
                        } catch (Exception ignored) {
                            maxIterations = -1;
                        }

                        getInterval(function);
                    }
                }, tag);
            } else {
                maxIterations = -1;

                getInterval(function);
            }
        }

        private void getInterval(JSONObject function) {
            Object interval = function.opt("interval");
            if (interval != null) {
                PropertyManager.get(interval.toString(), context, new PropertyManager.PropertyListener() {
                    @Override
                    public void onPropertyReady(String key, Object value) {
                        try {
                            // Seconds become milliseconds, so 0.5 gives 500. Unparsable text
                            // leaves the interval at 0, which means no padding.
                            Loop.this.interval = (long) (Double.parseDouble(value.toString()) * 1000d);
                        } catch (Exception ignored) {
                        }

                        next();
                    }
                }, tag);
            } else {
                next();
            }
        }

        /**
         * The order of checks is count limit, then abort, then the "while" condition. The start
         * time is stamped first so that onSuccess can measure how long the body took.
         */
        private void next() {
            iterationStart = System.currentTimeMillis();
            currentIteration++;
            if (maxIterations > 0 && currentIteration >= maxIterations) {
                end();
                return;
            }

            if (shouldAbortExecution) {
                // The body is also killed, so it stops before its next step.
                whatEvent.kill();
                end();
                return;
            }

            if (runCondition == null) {
                // With no "while" condition, the body runs on every iteration until the count
                // limit or an abort stops it.
                whatEvent.execute(this);
            } else {
                PropertyManager.checkCondition(runCondition, context, new PropertyManager.ConditionListener() {
                    @Override
                    public void onConditionResult(boolean result) {
                        try {
                            if (result) {
                                //one more iteration
                                whatEvent.execute(Loop.this);
                                return;
                            } else
                                end();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onSuccess() {
            // Pads each iteration up to the interval. For example, an interval of 2000 ms and a
            // body that took 500 ms gives a 1500 ms sleep. The sleep blocks whichever thread
            // delivered onSuccess. A body that ends at once calls onSuccess from within the
            // iterating below: it only notes that the iteration is done, and the do-while goes
            // round again. So every iteration runs before the loop returns, and the stack does not
            // deepen on every iteration. A body that waits calls onSuccess later and starts the
            // iterating again.
            if (interval > 0) {
                long elapsed = System.currentTimeMillis() - iterationStart;
                if (elapsed < interval)
                    try {
                        Thread.sleep(interval - elapsed);
                    } catch (Exception ignored) {}
            }

            if (iterating) {
                iterationDone = true;
                return;
            }
            iterating = true;
            do {
                iterationDone = false;
                next();
            } while (iterationDone);
            iterating = false;
        }

        @Override
        public void onFailed() {
            // A body failure ends the loop; no further iteration is started.
            end();
        }

        private void end() {
        }
    }
}
