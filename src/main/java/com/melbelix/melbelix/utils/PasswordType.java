package com.melbelix.melbelix.utils;

public enum PasswordType {

	/**
	 * <p>
	 * A type for numerical input.
	 * </p>
	 */
	NUMBER,

	/**
	 * <p>
	 * A type for text that hides the input characters.
	 * </p>
	 */
	TEXT,

	/**
	 * <p>
	 * A type for text that will show the input characters.
	 * </p>
	 */
	TEXTVISIBLE,

	/**
	 * <p>
	 * A type for text that hides the input characters, but uses the
	 * <a href="https://developer.android.com/training/keyboard-input/style.html#VisibleWebPassword">visible
	 * password</a> keyboard style (similar to {@link #TEXT}).
	 * </p>
	 */
	TEXTWEB
}
