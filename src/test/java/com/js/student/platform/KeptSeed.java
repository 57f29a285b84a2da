package com.js.student.platform;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.rules.ExternalResource;

import java.util.LinkedHashMap;
import java.util.Map;

import school.SchoolServer;

/** The server lives for the whole JVM: a test class with this rule gives back the named parts of its data after each test. */
final class KeptSeed extends ExternalResource {

    private final String[] keys;
    private final Map<String, String> kept = new LinkedHashMap<>();

    KeptSeed(String... keys) {
        this.keys = keys;
    }

    @Override
    protected void before() throws Exception {
        JSONObject seed = SchoolServer.start().store.seed;
        for (String key : keys) {
            kept.put(key, seed.get(key).toString());
        }
    }

    @Override
    protected void after() {
        try {
            JSONObject seed = SchoolServer.start().store.seed;
            for (Map.Entry<String, String> part : kept.entrySet()) {
                seed.put(part.getKey(), new JSONTokener(part.getValue()).nextValue());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
