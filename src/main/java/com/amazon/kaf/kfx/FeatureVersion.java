package com.amazon.kaf.kfx;

/**
 * The major and minor version of a content feature.
 */
public final class FeatureVersion {

	private final long major;

	private final long minor;

	/**
	 * Both parts are longs kept as given; no range or order is checked.
	 */
	public FeatureVersion(long major, long minor) {
		this.major = major;
		this.minor = minor;
	}

	public long getMajor() {
		return major;
	}

	public long getMinor() {
		return minor;
	}
}
