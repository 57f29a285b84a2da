/*
 * Stand-in for the Umeng push SDK's message (see PushAgent): a push body such as
 * {"msg_id":"1","extra":{"title":"...","text":"..."}}, with its "extra" pairs in the map extra.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

    public String msg_id;
    public Map<String, String> extra = new HashMap<String, String>();

    public UMessage(JSONObject json) {
        msg_id = json.optString("msg_id");
        JSONObject extraJson = json.optJSONObject("extra");
        if (extraJson != null) {
            Iterator<String> keys = extraJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, extraJson.optString(key));
            }
        }
    }
}
