// Stand-in for the localisation module of the host platform, which no registry serves: it
// returns the default text given.
package kd.bos.util.resource;

public class Resources {

	public static String getString(String text, String key, String project, Object... args) {
		return text;
	}
}
