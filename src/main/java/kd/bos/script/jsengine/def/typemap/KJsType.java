package kd.bos.script.jsengine.def.typemap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.script.ScriptWrapper;
import kd.bos.script.jsengine.KRuntimeException;

import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;

/**
 * Type map between Java types and script types.
 */
public class KJsType {

    /**
     * Java type to the ScriptWrapper class that stands for it in scripts.
     */
    private static final Map<Class<?>, Class<?>> scriptTypes = new ConcurrentHashMap<>();

    /**
     * Wraps a Java class; a ScriptWrapper class becomes the script type of the Java type it wraps.
     */
    public static Scriptable java2jsClass(Scriptable scope, Class<?> javaClass) {
        if (ScriptWrapper.class.isAssignableFrom(javaClass)) {
            Class<?> javaType = KScriptObjectGenericResolver.getScriptWrapperGT(javaClass, null);
            if (javaType != null) {
                scriptTypes.put(javaType, javaClass);
            }
        }
        return new NativeJavaClass(scope, javaClass);
    }

    /**
     * Wraps a Java object, as its script type where its class has one.
     */
    public static Scriptable wrapAsJavaObject(Object javaObject, Scriptable scope, Class<?> staticType) {
        Class<?> scriptType = scriptTypes.get(javaObject.getClass());
        if (scriptType != null) {
            try {
                javaObject = scriptType.getConstructor(Object.class).newInstance(javaObject);
            } catch (ReflectiveOperationException e) {
                throw new KRuntimeException(scriptType.getName() + ": " + e);
            }
            staticType = scriptType;
        }
        return new NativeJavaObject(scope, javaObject, staticType);
    }
}
