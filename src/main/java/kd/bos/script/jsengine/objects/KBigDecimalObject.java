/*
 * BigDecimal type exposed to scripts: each KSMethod converts its argument to BigDecimal or Integer
 * through KObjectConverter, runs the matching BigDecimal operation and returns a new wrapper,
 * leaving this one unchanged. Products and quotients pass through KBigDecimalScale.limitMaxScale
 * before wrapping. unwrap gives the held BigDecimal back to Java code, and rounding modes may be
 * given as BigDecimal's int constants or by name.
 */
package kd.bos.script.jsengine.objects;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.script.ScriptWrapper;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.script.jsengine.KBigDecimalScale;
import kd.bos.script.jsengine.def.KObjectConverter;
import kd.bos.util.resource.Resources;

import org.mozilla.javascript.KNumberOperation;
import org.mozilla.javascript.ScriptRuntime;

@KSObject(name="BigDecimal",namespace="")
public class KBigDecimalObject implements ScriptWrapper<BigDecimal> {

	private BigDecimal value = BigDecimal.ZERO;
	
	public KBigDecimalObject() {
		
	}

	/**
	 * Null is stored as is, and another wrapper's BigDecimal is shared, not converted.
	 */
	public KBigDecimalObject(Object value) {
		if (value == null) {
			this.value = null;
		}else {
			Class<?> cls = value.getClass();
			if (cls == BigDecimal.class) {
				BigDecimal p = (BigDecimal) value;
				this.value = p.setScale(p.scale());
			}else if (cls == KBigDecimalObject.class) {
				this.value = ((KBigDecimalObject)value).value;
			}else if (cls == float.class || cls == Float.class
					|| cls == Double.class) {
				// valueOf(double) goes through the double's shortest decimal string, so Double 0.1
				// becomes 0.1, but Float 0.1f widens to 0.10000000149011612 first.
				this.value = BigDecimal.valueOf(((Number) value).doubleValue());
			}else if (cls == Integer.class || cls == short.class || cls == Short.class) {
				this.value = BigDecimal.valueOf(((Number) value).intValue());
			}else if (cls == Long.class) {
				this.value = BigDecimal.valueOf(((Number) value).longValue());
			}else {
				try {
					// Looks for a public BigDecimal constructor that takes exactly the runtime
					// class: String "1.50" gives 1.50 with scale 2, and BigInteger uses
					// BigDecimal(BigInteger). A type with no such constructor, such as Byte, or an
					// unparsable string ends in IllegalArgumentException.
					this.value = BigDecimal.class.getConstructor(value.getClass()).newInstance(value);
				} catch (Exception e) {
					throw new IllegalArgumentException(cls + ":" + value, e);
				}
			}
		}
	}

	@Override
	@KSMethod
	public String toString() {
		// Formats through the double value with JavaScript number rules, so trailing zeros vanish
		// (1.50 prints 1.5) and digits beyond a double's precision are not shown.
		return ScriptRuntime.numberToString(value.doubleValue(), 10);
	}

	@KSMethod
	public KBigDecimalObject setScale(Object scale) {
		// Always rounds HALF_UP: 2.345 with scale 2 gives 2.35.
		return new KBigDecimalObject(value.setScale(KObjectConverter.toTypedObject(Integer.class, scale), RoundingMode.HALF_UP));
	}
	@KSMethod
	public int getScale() {
		return value.scale();
	}

	@KSMethod
	public int intValue() {
		return value.intValue();
	}

	@KSMethod
	public long longValue() {
		return value.longValue();
	}

	@KSMethod
	public double doubleValue() {
		return value.doubleValue();
	}
	
	@KSMethod
	public KBigDecimalObject add(Object b) {
		return new KBigDecimalObject(value.add(KObjectConverter.toTypedObject(BigDecimal.class, b)));
	}
	
	@KSMethod
	public KBigDecimalObject subtract(Object b) {
		return new KBigDecimalObject(value.subtract(KObjectConverter.toTypedObject(BigDecimal.class, b)));
	}
	
	@KSMethod
	public KBigDecimalObject multiply(Object b) {
		return new KBigDecimalObject(KBigDecimalScale.limitMaxScale(
				value.multiply(KObjectConverter.toTypedObject(BigDecimal.class, b))));
	}
	
	@KSMethod
	public KBigDecimalObject divide(Object b) {
		return new KBigDecimalObject(KBigDecimalScale.limitMaxScale(
				KNumberOperation.div(value, KObjectConverter.toTypedObject(BigDecimal.class, b))));
	}
	
	@KSMethod
	public KBigDecimalObject divide(Object b, int scale, int roundingMode) {
		return new KBigDecimalObject(KBigDecimalScale.limitMaxScale(
				value.divide(KObjectConverter.toTypedObject(BigDecimal.class, b),scale,roundingMode)));
	}
	
	@KSMethod
	public KBigDecimalObject divide(Object b, int scale, String roundingMode) {
		return divide(b, scale, parseRoundingMode(roundingMode));
	}
	
	@KSMethod
	public KBigDecimalObject setScale(int newScale, int roundingMode) {
		return new KBigDecimalObject(value.setScale(newScale,roundingMode));
	}
	
	@KSMethod
	public KBigDecimalObject setScale(int newScale, String roundingMode) {
		return setScale(newScale, parseRoundingMode(roundingMode));
	}
	
	@KSMethod
	public KBigDecimalObject abs() {
		return new KBigDecimalObject(value.abs());
	}
	
	@KSMethod
	public KBigDecimalObject negate() {
		return new KBigDecimalObject(value.negate());
	}
	
	@KSMethod
	public int precision() {
		return value.precision();
	}
	
	@KSMethod
	public KBigDecimalObject pow(Object n) {
		return new KBigDecimalObject(value.pow(KObjectConverter.toTypedObject(Integer.class, n)));
	}
	
	@KSMethod
	public KBigDecimalObject remainder(Object b) {
		return new KBigDecimalObject(value.remainder(KObjectConverter.toTypedObject(BigDecimal.class, b)));
	}
	
	@KSMethod
	public KBigDecimalObject[] divideAndRemainder(Object b) {
		// BigDecimal returns the integer quotient and the remainder, e.g. 7 and 2 give [3, 1], and
		// each is wrapped.
		BigDecimal[] vs = value.divideAndRemainder(KObjectConverter.toTypedObject(BigDecimal.class, b));
		KBigDecimalObject[] rets = new KBigDecimalObject[vs.length];
		int i = 0;
		for (BigDecimal v : vs) {
			rets[i++] = new KBigDecimalObject(v);
		}
		return rets;
	}

	@KSMethod
	public KBigDecimalObject ulp() {
		return new KBigDecimalObject(value.ulp());
	}
	
	@KSMethod
	public int signum() {
		return value.signum();
	}

	@KSMethod
	public int compareTo(Object val) {
		return value.compareTo(KObjectConverter.toTypedObject(BigDecimal.class, val));
	}
	
	@Override
	public boolean equals(Object x){
		if (x instanceof KBigDecimalObject) {
			x = ((KBigDecimalObject) x).value;
		}
		// A wrapper argument is unwrapped first; BigDecimal.equals also compares scale, so 1.0 and
		// 1.00 are unequal here although compareTo gives 0.
		return value.equals(x);
	}

	@Override
	public BigDecimal unwrap() {
		return value;
	}
	
	private static final Map<String, Integer> roundingModeMap = new HashMap<String, Integer>(10);

	static {
	    roundingModeMap.put("ROUND_UP", BigDecimal.ROUND_UP);
	    roundingModeMap.put("ROUND_DOWN", BigDecimal.ROUND_DOWN);
	    roundingModeMap.put("ROUND_CEILING", BigDecimal.ROUND_CEILING);
	    roundingModeMap.put("ROUND_FLOOR", BigDecimal.ROUND_FLOOR);
	    roundingModeMap.put("ROUND_HALF_UP", BigDecimal.ROUND_HALF_UP);
	    roundingModeMap.put("ROUND_HALF_DOWN", BigDecimal.ROUND_HALF_DOWN);
	    roundingModeMap.put("ROUND_HALF_EVEN", BigDecimal.ROUND_HALF_EVEN);
	    roundingModeMap.put("ROUND_UNNECESSARY", BigDecimal.ROUND_UNNECESSARY);
	}
	/**
	 * The name is trimmed and upper-cased, so " round_half_even " maps to ROUND_HALF_EVEN; null or
	 * an unknown name throws, with the given text appended to the message.
	 */
	private static int parseRoundingMode(String roundingMode) {
		if (roundingMode != null) {
			Integer m = roundingModeMap.get(roundingMode.trim().toUpperCase());
			if (m != null) {
				return m;
			}
		}
		throw new IllegalArgumentException(Resources.getString("参数roundingMode不正确：","KBigDecimalObject_0","bos-serverscript",new Object[0]) + roundingMode);
	}
}
