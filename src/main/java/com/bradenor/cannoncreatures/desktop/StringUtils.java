/*
 * One helper that appends an int's decimal digits to a builder the caller holds; for example, -42
 * appends "-42".
 */
package com.bradenor.cannoncreatures.desktop;

/**
 * Text helpers for the per-frame HUD, which reuses one StringBuilder.
 */
public class StringUtils {

	/**
	 * Appends the number in decimal.
	 */
	public static void append(StringBuilder sb, int value) {
		sb.append(value);
	}
}
