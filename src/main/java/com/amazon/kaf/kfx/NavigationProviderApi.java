/*
 * Declares a registry of NavigationContainerApi instances that are checked, looked up and removed
 * by StyleEnums.NavigationType. addContainer takes only the container and no type argument, while
 * hasContainer, getContainer and removeContainer each take a type. Every default forwards its
 * argument unchanged to the matching abstract call.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/** <p>
 * Maintain native navigation lists keyed by type
 * </p>
 *
 */
public interface NavigationProviderApi {

	boolean hasContainer(final StyleEnums.NavigationType type);

	default boolean contains(final StyleEnums.NavigationType type) { return hasContainer(type); }

	default boolean hasNavigation(final StyleEnums.NavigationType type) { return hasContainer(type); }

	/**
	 * register and addNavigation both reach this call and can throw KafException like it.
	 */
	void addContainer(final NavigationContainerApi seq) throws KafException;

	default void register(final NavigationContainerApi seq) throws KafException { addContainer(seq); }

	default void addNavigation(final NavigationContainerApi seq) throws KafException { addContainer(seq); }

	NavigationContainerApi getContainer(final StyleEnums.NavigationType type);

	default NavigationContainerApi get(final StyleEnums.NavigationType type) { return getContainer(type); }

	default NavigationContainerApi getNavigation(final StyleEnums.NavigationType type) { return getContainer(type); }

	/**
	 * unregister is the only default alias for removal; it throws KafException just as
	 * removeContainer does.
	 */
	void removeContainer(final StyleEnums.NavigationType type) throws KafException;

	default void unregister(final StyleEnums.NavigationType type) throws KafException { removeContainer(type); }

	void dispose();

}
