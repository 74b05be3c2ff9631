/*
 * Reads the script file named by the first argument and compiles it with a security domain that
 * grants only reading user.dir. It runs the script and prints its result, then prints the
 * generated class and that class's permissions. Before that it enters a Rhino Context and installs
 * the library's wrap factory, class shutter and security controller. It also binds
 * KBigDecimalObject under its annotated name. Any further arguments turn on the shutter's safe
 * mode with them as allow patterns.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permissions;
import java.util.Arrays;
import java.util.PropertyPermission;

import kd.bos.script.annotations.KSObject;
import kd.bos.script.jsengine.def.typemap.KJsType;
import kd.bos.script.jsengine.mate.KClassShutter;
import kd.bos.script.jsengine.mate.KSecurityController;
import kd.bos.script.jsengine.mate.KSecurityDomain;
import kd.bos.script.jsengine.mate.KWrapFactory;
import kd.bos.script.jsengine.objects.KBigDecimalObject;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Runs a script with the library's pieces installed: Example.java SCRIPT [ALLOW_PATTERN...]
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Context cx = Context.enter();
		try {
			// Level 0 compiles scripts to Java classes, so the controller has a generated class to
			// report below.
			cx.setOptimizationLevel(0);
			cx.setWrapFactory(KWrapFactory.INSTANCE);
			cx.setClassShutter(KClassShutter.INSTANCE);
			KSecurityController controller = new KSecurityController();
			cx.setSecurityController(controller);

			Scriptable scope = cx.initStandardObjects();
			String name = KBigDecimalObject.class.getAnnotation(KSObject.class).name();
			ScriptableObject.putProperty(scope, name, KJsType.java2jsClass(scope, KBigDecimalObject.class));

			// args[0] is the script path, so allow patterns start at index 1.
			if (args.length > 1) {
				KClassShutter.INSTANCE.setSafeModel(true);
				KClassShutter.INSTANCE.setAllow(Arrays.copyOfRange(args, 1, args.length));
			}

			Permissions permissions = new Permissions();
			permissions.add(new PropertyPermission("user.dir", "read"));
			Script script = cx.compileString(Files.readString(Path.of(args[0])), args[0], 1,
					new KSecurityDomain(permissions));
			System.out.println(Context.toString(script.exec(cx, scope)));

			Class<?> generated = controller.getGeneratedClass();
			System.out.println(generated.getName() + " " + generated.getProtectionDomain().getPermissions());
		} finally {
			// Pairs with Context.enter even when the script throws.
			Context.exit();
		}
	}
}
