package kd.bos.script.jsengine.def;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class KDyTypeCache {

    private static final Map<Class<?>, Class<?>> scriptObjectGenericMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * ScriptWrapper class to the Java type it wraps, shared by all threads.
     */
    public static Map<Class<?>, Class<?>> getScriptObjectGenericMap() {
        return scriptObjectGenericMap;
    }
}
