/*
 * Records each document feature, with its major and minor version, in the book store under its
 * namespace and key. When a feature is already present, only a higher version replaces the stored
 * one. Any failure while doing so is reported under a single content-features message code.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.FeatureVersion;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.book.model.NamespacedFeature;

import java.util.List;

public class ContentFeaturesSerializer {
	private static final Logger2 logger = MessageLoaderFactory
			.getInstance();
	private final SerializationContext context;

	public ContentFeaturesSerializer(SerializationContext context) {
		this.context = context;
	}

	public void serializeContentFeatures(List<NamespacedFeature> namespacedFeatures) throws CheckedLoggingException {
		// A null feature list writes nothing.
		if (namespacedFeatures == null) {
			return;
		}
		try {
			for (NamespacedFeature namespacedFeature : namespacedFeatures) {
				updateFeature(namespacedFeature.getKey(), namespacedFeature.getNamespace(),
						namespacedFeature.getVersionInfo().getMajor(),
						namespacedFeature.getVersionInfo().getMinor());
			}
		} catch (Exception e) {
			// Every exception is wrapped here, including runtime ones such as a null version info.
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTENTFEATURES_FAILURE, e);
		}
	}

	private void updateFeature(String namespacedFeatureKey, String namespacedFeatureNs, int newMajorVersion, int newMinorVersion)
			throws KafException {
		// A feature not yet listed under its namespace is stored with its versions directly.
		if (!this.context.getBookStore().getValues(namespacedFeatureNs).contains(namespacedFeatureKey)) {
			this.context.getBookStore().setRange(namespacedFeatureNs, namespacedFeatureKey, newMajorVersion,
					newMinorVersion);
		} else {
			FeatureVersion currentFeatureVersion = this.context.getBookStore().findPair(
					namespacedFeatureNs, namespacedFeatureKey);
			// Major versions are compared first, then minor: with 2.5 stored, 2.7 or 3.0 replaces
			// it, while 2.5 or 1.9 leaves it unchanged.
			if ((newMajorVersion > currentFeatureVersion.getMajor())
					|| ((newMajorVersion == currentFeatureVersion.getMajor()) && (newMinorVersion > currentFeatureVersion
					.getMinor()))) {
				this.context.getBookStore().setPair(namespacedFeatureNs,
						namespacedFeatureKey);this.context.getBookStore().setRange(namespacedFeatureNs,
						namespacedFeatureKey, newMajorVersion, newMinorVersion);
			}
		}
	}
}
