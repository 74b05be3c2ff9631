// Stand-in for a numeric helper that the code expects beside the script engine's classes and the
// served Rhino lacks.
package org.mozilla.javascript;

import java.math.BigDecimal;
import java.math.MathContext;

public class KNumberOperation {

	/**
	 * The exact quotient where it terminates, else rounded to DECIMAL128; a zero divisor throws
	 * ArithmeticException.
	 */
	public static BigDecimal div(BigDecimal a, BigDecimal b) {
		try {
			return a.divide(b);
		} catch (ArithmeticException nonTerminating) {
			return a.divide(b, MathContext.DECIMAL128);
		}
	}
}
