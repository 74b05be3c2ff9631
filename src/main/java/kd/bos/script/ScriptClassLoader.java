package kd.bos.script;

/**
 * Loader of classes generated from scripts.
 */
public class ScriptClassLoader extends ClassLoader {

	public ScriptClassLoader(ClassLoader parent, String name) {
		super(name, parent);
	}
}
