/*
 * Simple checks on integer status codes.
 */
package app.network;

public final class StatusCodes {

	public static final boolean isOkCode(int code) {
		// Both 1 and 200 count as success.
		return code == 1 || code == 200;
	}

	public static final boolean isNotStatus4(int code) {
		return code != 4;
	}

}
