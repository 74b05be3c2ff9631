// The script BigDecimal, and a java.math.BigDecimal from Java code, which arrives as one.
var half = new BigDecimal("1.25").multiply(0.5);
var third = new BigDecimal(10).divide(3, 2, "round_half_up");
var fromJava = java.math.BigDecimal.valueOf(2.345).setScale(2, "ROUND_HALF_UP");
half + " " + third + " " + fromJava + " " + (fromJava instanceof BigDecimal);
