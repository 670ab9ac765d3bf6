/*
 * Keeps one shared store of named values addressed by prefixed keys. "@property.name" values live
 * in memory. "@cookie.name" values are kept as JSON in cookies.json under the cache folder of the
 * app's local path. "@element", "@app", "@wrapper", "@section", "@assets" and "@clipboard.text"
 * keys are passed to the application object or an event caller. A key may embed references such as
 * "(@property.id)": getFinalKey and get(String) resolve them on the spot, while replace resolves
 * them one by one through a callback chain. set and add then pass the new value to any
 * ListenerRegistration stored under the exact key written. init must create the singleton before
 * anything else runs.
 */
package com.ralrorio.baseproject.app.data;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.util.ObjectUtil;
import com.ralrorio.baseproject.util.Util;
import com.codoozer.bake.bread.calculator.CustomApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyManager {
	
	/**
	 * Created by init. The static methods that check it return early or give the key back while it
	 * is null; the others use it directly.
	 */
	private static PropertyManager instance;
	
	JSONObject properties = new JSONObject();
	JSONObject cookies;
	
	public class ListenerRegistration {
		String key;
		
		HashMap<String, PropertyListener> list = new HashMap<String, PropertyListener>();
		/**
		 * Per tag, the modifier chain split on dots, so "trim.upper" becomes ["trim","upper"].
		 * processModifiers reads it from index 0, since its first part does not start with "@".
		 */
		HashMap<String, String[]> modifiers = new HashMap<String, String[]>();
		
		/**
		 * A null modifier leaves any chain stored earlier for the same tag in place.
		 */
		public void add(String key, PropertyListener listener, String modifier) {
			list.put(key, listener);
			
			if (modifier!=null) {
				String[] arr = modifier.split("\\.");
				modifiers.put(key, arr);
			}
		}
		
		/**
		 * The tags are copied into an array first, so a callback may add or remove tags without
		 * disturbing the loop. Each listener gets its own tag as key, not the property key, and
		 * gets the value after its modifier chain when one is set.
		 */
		public void notify(Object o) {
			Set<String> tags = list.keySet();
			
			int l=tags.size();
			String[] keys = new String[l];
			tags.toArray(keys);

			for (int i=0; i<l; i++) {
				String key = keys[i];
				String[] arr = modifiers.get(key);
				
				// A tag removed by an earlier callback is skipped.
				if (list.get(key)==null)
					continue;
				if(arr!=null)
					list.get(key).onPropertyReady(key, processModifiers(o, arr));
				else
					list.get(key).onPropertyReady(key, o);
			}
		}
	}
	
	/**
	 * Receives a resolved value with the tag or key it was requested under. Every callback-style
	 * lookup here reports through it.
	 */
	public static interface PropertyListener {
		void onPropertyReady(String key, Object o);
	}
	
	/**
	 * Receives checkCondition's result, which may arrive more than once per check.
	 */
	public static interface ConditionListener {
		void onConditionResult(boolean ok);
	}
	
	/**
	 * Maps a registration key to its listeners. addListener strips modifiers off property and
	 * cookie keys before using them here.
	 */
	HashMap<String, ListenerRegistration> listeners = new HashMap<String, ListenerRegistration>(); 
	
	/**
	 * Maps a resolved "what" key to the function addListenerFunction built for it. The same object
	 * is registered as a listener under the tag "#function".
	 */
	HashMap<String, ReferenceListenerFunction> listenerFunctions = new HashMap<String, ReferenceListenerFunction>();
	
	/**
	 * If the loaded text does not parse as a JSON object, the cookies start empty instead of
	 * failing init.
	 */
	private PropertyManager() {
		String data = Util.loadFromDisk(CustomApplication.instance.localPath+"/cache/cookies.json");
		try {
			this.cookies = new JSONObject(data);
		} catch (Exception e) {
			this.cookies = new JSONObject();
		}
	}
	
	/**
	 * Writes the whole cookie object each time, so callers save after each single change.
	 */
	private void saveCookies() {
		Util.saveToDisk(CustomApplication.instance.localPath+"/cache/cookies.json", instance.cookies.toString());
	}
	
	/**
	 * Replaces any earlier instance. This drops all properties, listeners and listener functions
	 * and reloads cookies from disk.
	 */
	public static void init() {
		instance = new PropertyManager();
	}
	
	/**
	 * Substitutes parenthesised references synchronously through get, innermost first. A group is
	 * only tried when its text has more than four characters: in "(abc)" the close paren sits at
	 * 4, which is not beyond start+4, so the text stays. A group whose lookup gives back its own
	 * text keeps its parentheses.
	 */
	public static String getFinalKey(String key) {
		if (key==null)
			return null;
		
		int l = key.length();
		
		int start=-1;
		
		StringBuffer finalKey = new StringBuffer();

		for (int i=0; i<l; i++) {
			char c = key.charAt(i);
			
			// Only the latest open paren is kept, so the first close paren pairs with the
			// innermost group.
			if (c=='(')
				start=i;
			else if (c==')' && start>=0  && i>start+4) {				
				String innerKey = key.substring(start+1, i);
				Object value = get(innerKey);
				
				if (value==null)
					value=innerKey;
				else
					value=value.toString();
				
				finalKey.append(key.substring(0, start));
				
				if (innerKey.equals(value)) {
					finalKey.append('(');
					finalKey.append(innerKey);
					finalKey.append(')');
				}
				else
					finalKey.append(value);
								
				finalKey.append(key.substring(i+1));
				
				// Rescanning the rebuilt string lets outer groups use inner results, so
				// "@property.(@property.id)" with id 7 becomes "@property.7". An unresolved group
				// would rebuild the same text, so the scan goes on after it instead.
				if (innerKey.equals(value))
					return key.substring(0, i+1) + getFinalKey(key.substring(i+1));
				return getFinalKey(finalKey.toString());
			}
		}
		return key;
	}
	
	public static Object get(String key) {
		if (instance==null)
			return key;
		
		try {
			key = getFinalKey(key);
			
			if (key.startsWith("@cookie"))
				return instance.getProperty(key);
			
			if (key.startsWith("@property"))
				return instance.getProperty(key);
			
			if (key.startsWith("@element"))
				return CustomApplication.instance.getElementProperty(key);
			
			if (key.startsWith("@app"))
				return CustomApplication.instance.getElementProperty(key);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return key;
	}
	
	/**
	 * Reports the key text once its nested references are resolved, without reading the value that
	 * text names.
	 */
	public static void getKey(Object key, Context ctx, PropertyListener p, String seq) {
		replace(true, key, ctx, p, seq);
	}
	
	/**
	 * Reports the value the key names, after its nested references are resolved.
	 */
	public static void get(Object key, Context ctx, PropertyListener p, String seq) {
		replace(false, key, ctx, p, seq);
	}
	
	/**
	 * Results arrive at listener under sequence. Handler.dispatchMessage calls handleMessage
	 * directly on this thread, so when every lookup answers at once, the listener has run before
	 * replace returns.
	 */
	public static void replace(boolean keyOnly, Object key, Context context, PropertyListener listener, String sequence) {
		if (instance==null || listener==null)
			return;
		
		// Non-string keys, null included, are reported unchanged under sequence.
		if (!(key instanceof String) || key==null) {
			listener.onPropertyReady(sequence, key);
			return;
		}
		
		final String keyString = (String) key;
		final ArrayList<Replacement> replacements = new ArrayList<Replacement>();
		
		int l = keyString.length();
		// Only groups opening with "(@" count as references. Plain parentheses are left to the
		// final lookup.
		int startPos = keyString.indexOf("(@",-1);
		int i;
		
		// Collect every distinct (@...) reference; they are resolved shortest first, then the whole expression
		while (startPos>=0) {
			i=startPos+2;
			
			// Depth counting finds the matching close paren, so "(@property.(@cookie.k))" yields
			// "@property.(@cookie.k)". The inner group is picked up by the next indexOf, which
			// starts just past this "(@".
			int deep=1;
			boolean innerExpression=false;
			
			while (startPos>=0 && i<l && !innerExpression) {
				char c = keyString.charAt(i);

				if (c=='(')
					deep++;
				else if (c==')') {
					deep--;
					if (deep==0) {
						// The text inside the parens. Duplicates are skipped, so each reference is
						// fetched once.
						String innerKey = keyString.substring(startPos+1, i);
						
						boolean found=false;
						for (int j=replacements.size()-1; j>=0; j--) {
							Replacement r = replacements.get(j);
							if (r.key.equals(innerKey)) {
								found=true;
								break;
							}
						}
						
						if (!found)
							replacements.add(new Replacement(innerKey));
						
						innerExpression=true;
					}					
				}
				i++;
			}
			startPos = keyString.indexOf("(@",startPos+2);
		}

		final Handler handler;
		
		// The whole expression is always added, so the chain ends with it even when there are no
		// references.
		replacements.add(new Replacement(keyString));

		if(replacements.size()>1)
			Collections.sort(replacements, new Comparator<Replacement>() {
				@Override
				public int compare(Replacement lhs, Replacement rhs) {
					return lhs.length-rhs.length;
				}
			});
		
		// Each message handles the head of the list: it looks that key up by prefix and sends the
		// result to the internal listener carried in msg.obj.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				String innerKey = replacements.get(0).key;

				// With keyOnly the chain stops at the whole expression and reports its text
				// instead of reading it.
				if (replacements.size()==1 && keyOnly) {
					listener.onPropertyReady(sequence, innerKey);
					return;
				}

				PropertyListener ml = (PropertyListener) msg.obj;
				
				// Property, cookie, element and asset values come back at once, while "@app" keys
				// are passed to the application, which answers through ml. The first eight
				// characters, "@assets.", are cut off to get the asset path.
				if (innerKey.startsWith("@cookie"))
					ml.onPropertyReady(innerKey, instance.getProperty(innerKey));
				else if (innerKey.startsWith("@property"))
					ml.onPropertyReady(innerKey, instance.getProperty(innerKey));
				else if (innerKey.startsWith("@app"))
					CustomApplication.instance.getAppProperty(innerKey, ml, innerKey);
				else if (innerKey.startsWith("@element"))
					ml.onPropertyReady(innerKey, CustomApplication.instance.getElementProperty(innerKey));
				else if (innerKey.startsWith("@assets"))
					ml.onPropertyReady(innerKey, Util.loadFromAssets(innerKey.substring(8), context));
				else
					listener.onPropertyReady(sequence, ObjectUtil.fixObjectType(innerKey));
			}
		};
		
		PropertyListener internalListener = new PropertyListener() {
			@Override
			public void onPropertyReady(String key, Object value) {
				int l = replacements.size();
				
				// Only the whole expression is left, so this value is the final result.
				if (l==1) {
					
					if (!(value instanceof String)) {
						listener.onPropertyReady(sequence, value);
						return;
					}
					
					Replacement r = replacements.get(0);
					
					if (r.key.startsWith("(") && r.key.startsWith(")"))
						r.replace("("+key+")", value.toString());
					else
						r.replace(key, value.toString());
					
					listener.onPropertyReady(sequence, r.key);
					
					return;
				}
				
				// An unresolved reference stands in for itself in the later texts.
				if (value==null)
					value=key;

				// Index 0 is the entry just resolved, so only the later, longer texts get the
				// value in place of "(key)".
				for (int i=l-1; i>0; i--) {
					Replacement r = replacements.get(i);
					r.replace("("+key+")", value.toString());
				}

				// The head is removed before dispatching, so the chain moves on. Without this, the
				// same key would be looked up again.
				replacements.remove(0);
				Message msg = new Message();
				msg.obj=this;
				handler.dispatchMessage(msg);
			}
		};
		
		Message msg = new Message();
		msg.obj=internalListener;
		handler.dispatchMessage(msg);
	}
	
	public static void set(String what, Object value, Event.EventCaller ec, Context context) {		
		if (what==null)
			return;
		
		if (value!=null && (value instanceof String)) {
			String key = (String) value;
			
			if (key.startsWith("@")) {
				key = getFinalKey(key);
				
				if (key.startsWith("@element")) {
					value = ec.getElementProperty(key);
					set(what, value, ec);
					return;
				}
								
				PropertyListener pl = new PropertyListener() {
					@Override
					public void onPropertyReady(String key, Object value) {
						PropertyManager.set(what, value, ec);
					}
				};

				get(key, context, pl, "value");
				return;
			}
		}
		
		set(what, value, ec);
	}

	private static void set(String key, Object value, Event.EventCaller ec) {
		if (key==null)
			return;
		
		ListenerRegistration lr = instance.listeners.get(key);
		
		if (key.startsWith("@element")) {
			ec.setElementProperty(key.substring(9), value.toString());
			if (lr!=null)
				lr.notify(value);
			return;
		}
		else if(key.startsWith("@wrapper") || key.startsWith("@section")) {
			CustomApplication.instance.setElementProperty(key, (String) value);
			if (lr!=null)
				lr.notify(value);
			return;
		}
		
		set(key, value);		
	}
	
	public static void delete(final String key, final Event.EventCaller ec) {		
		if (key==null)
			return;
		
		PropertyListener l = new PropertyListener() {
			
			@Override
			public void onPropertyReady(String tag, Object resolvedKey) {
				if (resolvedKey==null)
					return;
				
				String val = resolvedKey.toString();
				
				if (val.startsWith("@cookie")) {
					instance.cookies.remove(val.substring(8));
					instance.saveCookies();
				} else if (val.startsWith("@property"))
					instance.properties.remove(val.substring(10));					
			}
		};
		
		getKey(key, CustomApplication.instance.getApplicationContext(), l, "what");
	}
	
	/**
	 * Two numbers give their sum as a double: 2 and 3 give 5.0. A string or boolean on either side
	 * joins base first: value 2 with base "3" gives "32", and value "x" with base 3 gives "3x".
	 * Other value types, such as Float, are joined too.
	 */
	public static Object calculateAdd(Object value, Object baseValue) {
		// Adding to a key with no value yet stores the value itself.
		if (baseValue==null)
			return value;
		if ((value instanceof String) || (value instanceof Boolean))
			return baseValue.toString()+value;
		
		if ((value instanceof Integer) || (value instanceof Long) || (value instanceof Double)) {
			if ((baseValue instanceof String) || (baseValue instanceof Boolean))
				return baseValue.toString()+value.toString();
			
			return ((Number) value).doubleValue() + ((Number) baseValue).doubleValue();
		}
		return baseValue.toString()+value.toString();
	}
	
	/**
	 * Adds value to the property or cookie that what names. A value starting with "@" is read
	 * through get first, and what is resolved to key text with getKey. Targets with other prefixes
	 * are left alone.
	 */
	public static void add(final Object value, final String baseValue, final String what) {
		try {
			Object actualValue=value;
			if (actualValue!=null && (actualValue instanceof String)) {
				String v = (String) actualValue;
				
				if (v.startsWith("@")) {
					actualValue = get(v);
				}
			}
			
			if (what==null)
				return;
		
			final Object addedValue=actualValue;

			PropertyListener pl = new PropertyListener() {
				
				@Override
				public void onPropertyReady(String tag, Object resolvedKey) {
					String key = getFinalKey(resolvedKey.toString());
					PropertyListener innerListener = new PropertyListener() {
						
						@Override
						public void onPropertyReady(String tag, Object resolvedBase) {
							try {
								// The base for the sum is the value stored under key when this
								// runs; resolvedBase is not part of it.
								if (key.startsWith("@cookie")) {
									// The sum is stored under the name after the prefix, and
									// listeners on the full key get it. For example,
									// "@property.count" holding 3, plus 2, stores 5.0.
									Object value = calculateAdd(addedValue, PropertyManager.get(key));								
									instance.cookies.put(key.substring(8), value);
									instance.saveCookies();
									ListenerRegistration lr = instance.listeners.get(key);
									if (lr!=null)
										lr.notify(value);
								}
								else if (key.startsWith("@property")) {
									Object value = calculateAdd(addedValue, PropertyManager.get(key));
									instance.properties.put(key.substring(10), value);
									ListenerRegistration lr = instance.listeners.get(key);
									if (lr!=null)
										lr.notify(value);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					
					get(baseValue, CustomApplication.instance.getApplicationContext(), innerListener, "entryKey");
				}
			};
			
			getKey(what, CustomApplication.instance.getApplicationContext(), pl, "to");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves what with getFinalKey. A value starting with "@" is replaced by get's synchronous
	 * result, which is the text itself for prefixes get does not read.
	 */
	public static void set(String what, Object value) {
		try {
			what = getFinalKey(what);
			
			ListenerRegistration lr = instance.listeners.get(what);
			
			if (value!=null && (value instanceof String)) {
				String v = (String) value;
				
				if (v.startsWith("@")) {
					value = get(v);
				}
			}
			
			if (what==null)
				return;
			
			if (what.startsWith("@cookie")) {
				// A bare "@cookie" or "@property" clears that whole store. This notifies only a
				// registration under that bare key, not those on single names.
				if(what.length()==7) {
					instance.cookies=new JSONObject();
					instance.saveCookies();				
				}else {
					// org.json's put with a null value removes the name instead of storing null.
					instance.cookies.put(what.substring(8), value);
					instance.saveCookies();
				}
				if (lr!=null)
					lr.notify(value);
			}
			else if (what.startsWith("@property")) {
				if(what.length()==9) {
					instance.properties=new JSONObject();					
				}else {
					instance.properties.put(what.substring(10), value);
				}
				if (lr!=null)
					lr.notify(value);
			}else if (what.startsWith("@clipboard.text")) {
				ClipboardManager clipboard = (ClipboardManager) CustomApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("txt", value.toString());
				clipboard.setPrimaryClip(clip);
				if (lr!=null)
					lr.notify(value);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void set(String what, long value) {
		set(what, new Long(value));
	}
	
	public static void set(String what, boolean value) {
		set(what, new Boolean(value));
	}
	
	/**
	 * Resolves "what" and each operator's operand through callbacks, then compares them once both
	 * have arrived. A missing "what" throws JSONException, which is caught, and l is never called.
	 */
	public static void checkCondition(JSONObject condition, Context context, final ConditionListener l) {
		if (instance==null)
			return;
		
		try {
			PropertyListener pl = new PropertyListener() {
				private Object what = null;
				private Object operand;
				private boolean whatReady = false;
				private boolean operandReady = false;
				
				@Override
				public void onPropertyReady(String key, Object value) {
					// Any tag other than "what" is taken as the operand. With several operator
					// keys, the latest operand replaces the earlier one, and every arrival once
					// both sides are seen fires a result for each operator present.
					boolean ready=false;
					if (key.equals("what")) {
						this.what = value;
						whatReady=true;
						if (operandReady) ready=true;
					}
					else {
						operand = value;
						operandReady=true;
						if (whatReady) ready=true;
					}
					
					if (!ready)
						return;
					
					// Null on either side compares as the text "null".
					if (this.what==null)
						this.what="null";
					
					if (operand==null)
						operand="null";
					
					if (condition.has("is")) {
						if (operand.toString().equals(this.what.toString()))
							l.onConditionResult(true);
						else
							l.onConditionResult(false);
					}
					if (condition.has("is_not")) {
						if (operand.toString().equals(this.what.toString()))
							l.onConditionResult(false);
						else
							l.onConditionResult(true);
					}
					// Both sides compare as numbers when they parse as doubles, so 10 is more than
					// 9. Otherwise the texts compare ignoring case, where "10" sorts before "9".
					if (condition.has("less_than")) {
						try {
							double what = Double.parseDouble(this.what.toString());
							double op = Double.parseDouble(operand.toString());
							
							l.onConditionResult(what<op);
						} catch (Exception e) {
							boolean result = this.what.toString().compareToIgnoreCase(operand.toString())<0;
							l.onConditionResult(result);
						}
					}
					if (condition.has("more_than")) {
						try {
							double what = Double.parseDouble(this.what.toString());
							double op = Double.parseDouble(operand.toString());
							l.onConditionResult(what>op);
						} catch (Exception e) {
							boolean result = this.what.toString().compareToIgnoreCase(operand.toString())>0;
							l.onConditionResult(result);
						}
					}
				}
			};
			
			get(condition.getString("what"), context, pl, "what");
			
			if (condition.has("is"))
				get(condition.getString("is"), context, pl, "is");
			if (condition.has("is_not"))
				get(condition.getString("is_not"), context, pl, "is_not");
			if (condition.has("less_than"))
				get(condition.getString("less_than"), context, pl, "less_than");
			if (condition.has("more_than"))
				get(condition.getString("more_than"), context, pl, "more_than");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Object getProperty(String key) {
		String[] arr = key.split("\\.");
		Object o = null;
		
		if (arr[0].equals("@property"))
			o = instance.properties.opt(arr[1]);
		else if (arr[0].equals("@cookie"))
			o = instance.cookies.opt(arr[1]);

		o = processModifiers(o, arr);
		
		return o;
	}
	
	/**
	 * Applies string modifiers in order; non-string values come back unchanged. "length" returns
	 * the int at once. Any parse failure returns the original value, not the partly modified one.
	 */
	public Object processModifiers(Object o, String[] arr) {
		try {
			int i=0;
			// A full key array starts with prefix and name, so modifiers begin at index 2.
			if (arr[0].startsWith("@"))
				i=2;
			
			if (o!=null && (o instanceof String)) {
				String value = (String) o;
				int l=arr.length;
				
				for (; i<l; i++) {
					String m = arr[i];
					
					if (m.equals("length"))
						return value.length();
					
					if (m.equals("trim")) value = value.trim();
					else if (m.equals("md5")) value = Util.md5(value);
					else if (m.equals("lower")) value = value.toLowerCase();
					else if (m.equals("upper")) value = value.toUpperCase();
					else if (m.indexOf("-")>0) {
						// "a-b" keeps characters a to b-1, with b capped at the length: " Bread"
						// with trim then 0-3 gives "Bre". An empty range gives null. A leading "-"
						// is not a range, so "-1" reaches the index branch and gives null.
						String[] s = m.split("-");
						int start = Integer.parseInt(s[0]);
						if (start<0) start=0;
						int end = Integer.parseInt(s[1]);
						if (end>=value.length()) end=value.length();
						if (end<=start) return null;
						value = value.substring(start, end);
					}
					else {
						// A number picks one character as a string, so "2" on "Bread" gives "e".
						// An index out of range gives null.
						int c = Integer.parseInt(m);
						if (c<0 || c>=value.length()) return null;
						value = value.charAt(c)+"";
					}
				}
				return value;
			}
		} catch (Exception e) {
			
		}
		return o;
	}
	
	/**
	 * Drops the whole registration for the exact key given, without resolving it.
	 */
	public static void cancelListener(String key) {
		PropertyManager pm = instance;
		if (pm!=null)
			pm.listeners.remove(key);
	}
	
	/**
	 * Resolves the key text first, then registers l under listenerTag for the resolved key.
	 */
	public static void addPropertyListener(String key, final PropertyListener l, final String listenerTag) {
		if (instance==null || l==null)
			return;
		
		PropertyListener pl = new PropertyListener() {
			@Override
			public void onPropertyReady(String tag, Object resolvedKey) {
				instance.addListener(resolvedKey.toString(), l, listenerTag);
			}
		};
		
		getKey(key, CustomApplication.instance.getApplicationContext(), pl, "addPropertyListener");		
	}
	
	/**
	 * Uses the exact key: no resolution or modifier stripping happens here.
	 */
	public static void notifyListeners(String key, Object o) {
		if (key==null)
			return;

		ListenerRegistration lr = instance.listeners.get(key);
		if (lr!=null) {
			lr.notify(o);
		}
	}
	
	private void addListener(String key, PropertyListener l, String listenerTag) {
		String modifier = null;
		
		if ((key.startsWith("@property") || key.startsWith("@cookie")) && key.contains(".")) {
			String[] arr = key.split("\\.");
			key = arr[0]+"."+arr[1];
			
			int p = 2;
			int size = arr.length;
			
			for (; p<size; p++) {
				if (modifier==null)
					modifier = arr[p];
				else
					modifier+="."+arr[p];
			}
		}
		
		ListenerRegistration lr = listeners.get(key);
		
		if (lr==null) {
			lr  = new ListenerRegistration();
			lr.key=key;
		}
		
		lr.add(listenerTag, l, modifier);
		
		listeners.put(key, lr);
	}
	
	/**
	 * Drops every listener of the exact key at once.
	 */
	public static void removeListener(String key) {
		ListenerRegistration lr = instance.listeners.get(key);
		if (lr!=null)
			lr.list.clear();
		
		instance.listeners.remove(key);
	}
	
	/**
	 * Resolves the key and strips modifiers as addListener does, so the key text given to
	 * addPropertyListener finds its registration. The registration is dropped when its last tag
	 * goes.
	 */
	public static void removeListener(String key, final String listenerKey) {
		if (instance==null)
			return;
		
		PropertyListener pl = new PropertyListener() {
			@Override
			public void onPropertyReady(String tag, Object resolvedKey) {
				String registrationKey = resolvedKey.toString();
				
				if ((registrationKey.startsWith("@property") || registrationKey.startsWith("@cookie")) && registrationKey.contains(".")) {
					String[] arr = registrationKey.split("\\.");
					registrationKey = arr[0]+"."+arr[1];					
				}
				
				ListenerRegistration lr = instance.listeners.get(registrationKey);
				
				if (lr!=null) {
					lr.list.remove(listenerKey);
					if (lr.list.size()==0)
						instance.listeners.remove(registrationKey);
				}
			}
		};
		
		getKey(key, CustomApplication.instance.getApplicationContext(), pl, listenerKey);
	}
	
	/**
	 * Binds the "onchanged" events to changes of the key "what" resolves to, under the fixed tag
	 * "#function", so a new function replaces the old one for that key. Without "onchanged", the
	 * existing function for that key is removed.
	 */
	public static void addListenerFunction(final JSONObject eventFunction, final Event.EventCaller ec) {
		String key = eventFunction.optString("what");
		final Context context = CustomApplication.instance.getApplicationContext();
		
		PropertyListener pl = new PropertyListener() {			
			@Override
			public void onPropertyReady(String key, Object o) {				
				if (o==null)
					return;
				
				String listenerKey = o.toString();
				
				JSONArray array = eventFunction.optJSONArray("onchanged");
				
				if (array==null) {
					removeListener(listenerKey, "#function");
					instance.listenerFunctions.remove(listenerKey);
					return;
				}
				
				Event event = new Event(array, ec, CustomApplication.instance.getApplicationContext());
				
				ReferenceListenerFunction rlf = new ReferenceListenerFunction(event);
				
				instance.listenerFunctions.put(listenerKey, rlf); 
				
				addPropertyListener(listenerKey, rlf, "#function");
			}
		};
		
		getKey(key, context, pl, "addPropertyListener");
	}
}
