/*
 * Turns a URI-style command string into a command name, taken from the URI host, and a map of
 * query parameters with URL-decoded values. parse is the only method that fills both; it returns
 * null for an empty string, an unparseable URI or a URI without a host.
 */
package com.valdedex.emitter;

import android.text.TextUtils;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;

public class R1Command {

    private String commandName;
    private HashMap<String,String> parameters;

    public static R1Command parse(String cmdString){
        R1Command r1Command = null;
        if (!TextUtils.isEmpty(cmdString)){
            r1Command = new R1Command();
            URI uri;
            try {
                uri = URI.create(cmdString);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            }
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host)) {
                r1Command.setCommandName(host);
                // The raw query keeps its percent escapes, so an encoded %26 inside a value does
                // not split that pair before the value is decoded.
                String query = uri.getRawQuery();
                if (!TextUtils.isEmpty(query)) {
                    String[] splitted = query.split("&");
                    HashMap<String,String> parameters = null;
                    for (String s : splitted) {
                        int index = s.indexOf("=");
                        if (index > 0) {
                            if (parameters == null) {
                                parameters = new HashMap<String, String>();
                            }


                            String key = s.substring(0, index);
                            String value;
                            try {
                                // Only the value is decoded and the key stays raw; a pair whose
                                // decoding throws is dropped on its own while the other pairs are
                                // kept.
                                value = URLDecoder.decode(s.substring(index + 1), "UTF-8");
                                parameters.put(key, value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The parameters stay null, not an empty map, when no pair qualified.
                    if (parameters!=null){
                        r1Command.setParameters(parameters);
                    }
                }
            } else {
                r1Command = null;
            }
        }
        return r1Command;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }
}
