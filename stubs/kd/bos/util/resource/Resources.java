// Stand-in for the localisation module of the host platform, which no registry serves: it
// returns the default text given, formatted with the arguments where any are given.
package kd.bos.util.resource;

public class Resources {

	public static String getString(String text, String key, String project, Object... args) {
		return args.length == 0 ? text : String.format(text, args);
	}
}
