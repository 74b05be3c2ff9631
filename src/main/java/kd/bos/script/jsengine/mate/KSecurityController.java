/*
 * Rhino SecurityController that defines script-generated classes in a ScriptClassLoader subclass.
 * Each class gets the ProtectionDomain built by its KSecurityDomain when one is supplied, and
 * calls run without switching domain.
 */
package kd.bos.script.jsengine.mate;

import kd.bos.script.ScriptClassLoader;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.GeneratedClassLoader;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.SecurityController;

public class KSecurityController extends SecurityController {

	private Class<?> generatedClass;
	
	private static class KClassLoader extends ScriptClassLoader {

		
		private KClassLoader(ClassLoader parent) {
			super(parent,"generated");
		}

		private Class<?> def(String name, byte[] b, int off, int len, KSecurityDomain securityDomain) throws ClassFormatError {
			return super.defineClass(name, b, off, len, 
					securityDomain == null ? null : securityDomain.createProtectionDomain(name));
		}
	}

	public GeneratedClassLoader createClassLoader(ClassLoader parentLoader, final Object securityDomain) {
		return new GeneratedClassLoader() {

			@Override
			public Class<?> defineClass(String name, byte[] data) {
				// Each generated class gets a fresh loader, so the same name can be defined more
				// than once.
				// securityDomain must be a KSecurityDomain or null; anything else fails this cast.
				return new KClassLoader(parentLoader).def(name, data, 0, data.length, (KSecurityDomain) securityDomain);
			}

			@Override
			public void linkClass(Class<?> cl) {
				// This field is shared by every loader this controller creates, so
				// getGeneratedClass returns the class linked most recently.
				generatedClass = cl;
			}
		};
	}

	public Object getDynamicSecurityDomain(Object securityDomain) {
		// The domain is returned unchanged, so the static and dynamic domains are the same object.
		return securityDomain;
	}

	public Object callWithDomain(Object securityDomain, Context cx, Callable callable, Scriptable scope,
			Scriptable thisObj, Object[] args) {
	    // The securityDomain argument is not used; the callable is invoked directly.
	    return callable.call(cx, scope, thisObj, args);
	}

	public Class<?> getGeneratedClass() {
		return generatedClass;
	}
}
