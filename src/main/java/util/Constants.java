/*
 * Holds the app id as a public, reassignable static string.
 */
package util;

public class Constants {
	public static String appId = "YOUR_APP_ID";
}
