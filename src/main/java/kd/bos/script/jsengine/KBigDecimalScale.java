package kd.bos.script.jsengine;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class KBigDecimalScale {

	/**
	 * The largest scale that a multiply or divide result keeps.
	 */
	public static final int MAX_SCALE = 10;

	/**
	 * A value within MAX_SCALE comes back as it is; a larger scale is cut to MAX_SCALE with HALF_UP.
	 */
	public static BigDecimal limitMaxScale(BigDecimal value) {
		return value.scale() > MAX_SCALE ? value.setScale(MAX_SCALE, RoundingMode.HALF_UP) : value;
	}
}
