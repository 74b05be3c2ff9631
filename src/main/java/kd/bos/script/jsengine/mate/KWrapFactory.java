package kd.bos.script.jsengine.mate;

import kd.bos.script.jsengine.def.typemap.KJsType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

public class KWrapFactory extends WrapFactory {
	
	/**
	 * Single shared instance; the factory has no state.
	 */
	public static final KWrapFactory INSTANCE = new KWrapFactory();

	private KWrapFactory() {
	}

	/**
	 * Wrap the object using the default {@link WrapFactory} behaviour.
	 */
	@Override
	public Object wrap(Context cx, Scriptable scope, Object obj, Class<?> staticType) {
		return super.wrap(cx, scope, obj, staticType);
	}

	/**
	 * Wrap an arbitrary Java object through {@link KJsType}.
	 */
	public Scriptable wrapAsJavaObject(Context cx, Scriptable scope,
			Object javaObject, Class<?> staticType) {
		// Java objects and classes are routed through KJsType, which decides what scripts see of
		// them. Plain values and new objects keep Rhino's default wrapping.
		return KJsType.wrapAsJavaObject(javaObject, scope, staticType);
	}

	/**
	 * Wrap a Java class through {@link KJsType}.
	 */
	public Scriptable wrapJavaClass(Context cx, Scriptable scope, Class<?> javaClass) {
	    return KJsType.java2jsClass(scope, javaClass);
	}

	/**
	 * Wrap value returned from Java as JS primitive, JS object or as
	 * Scriptable instance to access the object properties from JavaScript.
	 */
	@Override
	public Scriptable wrapNewObject(Context cx, Scriptable scope, Object obj) {
		return super.wrapNewObject(cx, scope, obj);
	}
}
