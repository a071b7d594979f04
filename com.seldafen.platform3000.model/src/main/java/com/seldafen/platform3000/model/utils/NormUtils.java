package com.seldafen.platform3000.model.utils;

/**
 * Maps values linearly from one range onto another, e.g. a slider 32..255 onto an opacity 0..1.
 */
public final class NormUtils {

	private NormUtils() {
	}

	/**
	 * Maps value from [fromMin, fromMax] onto [toMin, toMax]; values outside the source range are
	 * clamped to its ends, so the result always lies in the target range.
	 */
	public static double normalize(double fromMin, double fromMax, double toMin, double toMax, double value) {
		if (fromMax == fromMin) {
			return toMin;
		}
		double v = Math.max(Math.min(fromMin, fromMax), Math.min(Math.max(fromMin, fromMax), value));
		return toMin + (v - fromMin) * (toMax - toMin) / (fromMax - fromMin);
	}
}
