package kd.bos.script;

/**
 * A script object that stands for a Java value of type T.
 */
public interface ScriptWrapper<T> {

	/**
	 * The Java value that this script object stands for.
	 */
	T unwrap();
}
