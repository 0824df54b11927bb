package com.galrilio.cup.http;

/**
 * Where the app's backend is.
 */
public class ConstantConfig {
	/**
	 * The backend's address: the system property cup.server, else the stand-in on this machine.
	 */
	public static String getJavaHttpsServer() {
		return System.getProperty("cup.server", "http://127.0.0.1:8080/router");
	}
}
