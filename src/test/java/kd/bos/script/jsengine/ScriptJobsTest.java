/*
 * JUnit tests that enter a Rhino Context for each test with the library's wrap factory, class
 * shutter and security controller, and bind KBigDecimalObject under its annotated name. They check
 * class filtering in safe mode, that compiled scripts get the domain's permissions and that
 * interpreted scripts go through callWithDomain. They also cover Java interop and script
 * BigDecimal arithmetic. The shared KClassShutter singleton is reset after each test so its
 * settings do not leak into the next one.
 */
package kd.bos.script.jsengine;

import static org.junit.Assert.*;

import java.security.Permissions;
import java.util.PropertyPermission;

import kd.bos.script.ScriptClassLoader;
import kd.bos.script.annotations.KSObject;
import kd.bos.script.jsengine.def.typemap.KJsType;
import kd.bos.script.jsengine.mate.KClassShutter;
import kd.bos.script.jsengine.mate.KSecurityController;
import kd.bos.script.jsengine.mate.KSecurityDomain;
import kd.bos.script.jsengine.mate.KWrapFactory;
import kd.bos.script.jsengine.objects.KBigDecimalObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;

public class ScriptJobsTest {

	private static final PropertyPermission READ_USER_DIR = new PropertyPermission("user.dir", "read");

	private Context cx;
	private Scriptable scope;
	/**
	 * enter reads this field, so replacing it before calling enter again installs a different
	 * controller.
	 */
	private KSecurityController controller = new KSecurityController();
	private int domainCalls;

	@Before
	public void enter() {
		cx = Context.enter();
		cx.setOptimizationLevel(0);
		cx.setWrapFactory(KWrapFactory.INSTANCE);
		cx.setClassShutter(KClassShutter.INSTANCE);
		cx.setSecurityController(controller);
		scope = cx.initStandardObjects();
		String name = KBigDecimalObject.class.getAnnotation(KSObject.class).name();
		ScriptableObject.putProperty(scope, name, KJsType.java2jsClass(scope, KBigDecimalObject.class));
	}

	@After
	public void exit() {
		// Resets safe mode and calls setAllow and setExclude with no patterns on the singleton.
		KClassShutter.INSTANCE.setSafeModel(false);
		KClassShutter.INSTANCE.setAllow();
		KClassShutter.INSTANCE.setExclude();
		Context.exit();
	}

	private Object run(String source) {
		// A null security domain evaluates the source without any domain.
		return cx.evaluateString(scope, source, "test", 1, null);
	}

	private String str(String source) {
		return Context.toString(run(source));
	}

	private static KSecurityDomain domain() {
		Permissions permissions = new Permissions();
		permissions.add(READ_USER_DIR);
		return new KSecurityDomain(permissions);
	}

	@Test
	public void classShutterFiltersClassesInSafeMode() {
		KClassShutter shutter = KClassShutter.INSTANCE;
		// java.io.File is visible before safe mode is on.
		assertTrue(shutter.visibleToScripts("java.io.File"));
		shutter.setSafeModel(true);
		// With safe mode on and no allow pattern, ArrayList is hidden.
		assertFalse(shutter.visibleToScripts("java.util.ArrayList"));
		shutter.setAllow("java\\.util\\..*");
		shutter.setExclude("java\\.util\\.HashMap");
		// The excluded HashMap is not exposed as a class, so its typeof is object rather than
		// function.
		assertEquals("function,object", str("typeof java.util.ArrayList + ',' + typeof java.util.HashMap"));
		// A pattern must match the whole name: java\.util\..* does not admit my.java.util.List.
		assertFalse(shutter.visibleToScripts("my.java.util.List"));
		// addAllow keeps the java.util pattern, while setAllow below replaces it.
		shutter.addAllow("java\\.io\\..*");
		assertTrue(shutter.visibleToScripts("java.util.List") && shutter.visibleToScripts("java.io.File"));
		shutter.setAllow("java\\.io\\..*");
		assertFalse(shutter.visibleToScripts("java.util.List"));
	}

	@Test
	public void compiledScriptClassGetsTheDomainPermissions() throws Exception {
		Script script = cx.compileString("6 * 7", "six", 1, domain());
		assertEquals(42, ((Number) script.exec(cx, scope)).intValue());
		Class<?> generated = controller.getGeneratedClass();
		// getGeneratedClass reports the class that the compiled script runs as.
		assertSame(script.getClass(), generated);
		assertTrue(generated.getClassLoader() instanceof ScriptClassLoader);
		assertTrue(generated.getProtectionDomain().getPermissions().implies(READ_USER_DIR));
		// A null domain still compiles and runs.
		assertEquals("5", Context.toString(cx.compileString("2 + 3", "nodomain", 1, null).exec(cx, scope)));
	}

	@Test
	public void interpretedScriptCallsWithDomain() {
		// Leaves the context from @Before so enter can run again with the counting controller;
		// @After exits the second one.
		Context.exit();
		controller = new KSecurityController() {
			@Override
			public Object callWithDomain(Object securityDomain, Context cx, Callable callable, Scriptable scope,
					Scriptable thisObj, Object[] args) {
				domainCalls++;
				return super.callWithDomain(securityDomain, cx, callable, scope, thisObj, args);
			}
		};
		enter();
		// -1 makes Rhino interpret the script, so calls pass through callWithDomain instead of a
		// generated class.
		cx.setOptimizationLevel(-1);
		Object result = cx.compileString("function f(a) { return a + 1; } f(1)", "interp", 1, domain()).exec(cx, scope);
		assertEquals("2", Context.toString(result));
		assertTrue(domainCalls > 0);
	}

	@Test
	public void javaObjectsAndClassesInScripts() {
		assertEquals("1", str("var l = new java.util.ArrayList(); l.add('a'); l.size()"));
		// A java.math.BigDecimal returned to the script counts as an instance of the BigDecimal
		// type bound in enter.
		assertEquals("true", str("java.math.BigDecimal.valueOf(2.345) instanceof BigDecimal"));
	}

	@Test
	public void scriptBigDecimalArithmetic() {
		assertEquals("1.75", str("new BigDecimal('1.25').add(new BigDecimal(0.5))"));
		assertEquals("0.75", str("new BigDecimal('1.25').subtract('0.5')"));
		// 0.12345678901 times 2 is 0.24691357802 with scale 11, which is cut to MAX_SCALE 10.
		assertEquals(10, run("new BigDecimal('0.12345678901').multiply(2).getScale()"));
		// 1/3 does not terminate, so the quotient is cut to 10 places.
		assertEquals("0.3333333333", str("new BigDecimal(1).divide(3)"));
		// Rounding mode names are matched after trimming and ignoring case.
		assertEquals("0.33", str("new BigDecimal(1).divide(new BigDecimal(3), 2, ' Round_Half_Up ')"));
		assertEquals("1.2", str("new BigDecimal('1.25').setScale(1, 'ROUND_DOWN')"));
		// Without a mode, 1.25 at scale 1 gives 1.3, which is half up.
		assertEquals("1.3", str("new BigDecimal('1.25').setScale(1)"));
		assertEquals(-1, ((Number) run("new BigDecimal('1.5').compareTo(2)")).intValue());
		// 7 = 3 × 2 + 1, so the quotient is 3 and the remainder 1.
		assertEquals("3,1", str("var qr = new BigDecimal(7).divideAndRemainder(2); qr[0] + ',' + qr[1]"));
		// An unknown mode name ends up as an IllegalArgumentException wrapped by Rhino, with the
		// bad name at the end of its message.
		WrappedException e = assertThrows(WrappedException.class, () -> run("new BigDecimal(1).setScale(1, 'HALF')"));
		assertTrue(e.getWrappedException() instanceof IllegalArgumentException);
		assertTrue(e.getWrappedException().getMessage().endsWith("HALF"));
	}
}
