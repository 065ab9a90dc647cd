/*
 * Exposes @JavascriptInterface methods to WebView JavaScript and forwards named events to the
 * R1Emitter singleton, optionally with a JSON string of extra data. That JSON is parsed into a
 * nested map of plain values before the event is emitted.
 */
package com.valdedex.emitter.javascript;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.valdedex.emitter.R1Emitter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class R1ConnectJSInterface {

    public R1ConnectJSInterface() {
    }

    @JavascriptInterface
    public void emit(String event, String otherInfo) {

        Map<String, Object> otherInfoMap = null;
        // Parsing does not decide whether the event is sent: malformed JSON yields a null map, and
        // the event still goes out without extras.
        if (!TextUtils.isEmpty(otherInfo)) {
            otherInfoMap = convertToMap(otherInfo);
        }

        // An empty or null event name drops the whole call, including any parsed extras.
        if (!TextUtils.isEmpty(event)) {
            R1Emitter.getInstance().emitEvent(event, otherInfoMap);
        }
    }


    @JavascriptInterface
    public void emit(String event) {
        if (!TextUtils.isEmpty(event)) {
            R1Emitter.getInstance().emitEvent(event);
        }
    }


    private Map<String, Object> convertToMap(String jsonString) {
        Map<String, Object> otherInfo = null;
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
                otherInfo = processConvertFromJson(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return otherInfo;
    }

    private Map<String, Object> processConvertFromJson(JSONObject jsonObject) throws JSONException {
        Iterator<String> iterator = jsonObject.keys();
        String name = null;
        Map<String, Object> params = new HashMap<>();
        Object value = null;

        while (iterator.hasNext()) {
            name = iterator.next();
            value = jsonObject.get(name);
            // Only strings, numbers and booleans are copied, and nested objects recurse. Arrays
            // and JSON null values are skipped, e.g. {"a":1,"b":[2],"c":{"d":true}} becomes {a=1,
            // c={d=true}}.
            if (value instanceof String || value instanceof Double || value instanceof Float || value instanceof Integer || value instanceof Long || value instanceof Boolean) {
                params.put(name, value);
            } else if (value instanceof JSONObject) {
                params.put(name, processConvertFromJson((JSONObject) value));
            }
        }
        return params;
    }
}
