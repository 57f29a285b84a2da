/*
 * Throws IllegalArgumentException carrying the message formatted by String.format with the given
 * arguments.
 */
package com.js.student.platform.imageutil;

public class Preconditions {

	public static void fail(String message, Object... args) {
		throw new IllegalArgumentException(String.format(message, args));
	}

}
