/*
 * Turns a value from a script into a requested Java type. It first peels a Rhino wrapper, then a
 * ScriptWrapper, and returns the value as it is if it already fits. It builds a BigDecimal from a
 * number or string through KBigDecimalObject, and otherwise leaves the conversion to Rhino's
 * jsToJava.
 */
package kd.bos.script.jsengine.def;

import java.math.BigDecimal;

import kd.bos.script.ScriptWrapper;
import kd.bos.script.jsengine.objects.KBigDecimalObject;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Wrapper;

public class KObjectConverter {

	/**
	 * Converts a value that a script passes to the Java type given.
	 */
	public static <T> T toTypedObject(Class<T> type, Object value) {
		if (value instanceof Wrapper) {
			value = ((Wrapper) value).unwrap();
		}
		// Runs after the Rhino unwrap, so a ScriptWrapper held inside a Rhino wrapper is unwrapped
		// too.
		if (value instanceof ScriptWrapper) {
			value = ((ScriptWrapper<?>) value).unwrap();
		}
		if (type.isInstance(value)) {
			return type.cast(value);
		}
		if (type == BigDecimal.class && (value instanceof Number || value instanceof CharSequence)) {
			return type.cast(new KBigDecimalObject(value instanceof Number ? value : value.toString()).unwrap());
		}
		return type.cast(Context.jsToJava(value, type));
	}
}
