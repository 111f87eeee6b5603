package com.amazon.q.b.model;

/**
 * The role of an OPF item.
 */
public interface Role 
{
	
	/**
	 * These are the scheme names a role can carry; RoleImpl compares schemes ignoring case.
	 */
	public static final String EMPTY = "";
	public static final String MARC_SCHEME = "marc";
	public static final String RELATORS_SCHEME = "relators";
	public static final String ROLE_SCHEME = "role";
	public static final String DCMES_SCHEME = "dcmes";
	public static final String X_METADATA_SCHEME = "x-metadata";
	public static final String HTML_META_SCHEME = "html-meta";
	public static final String DCTERMS_SCHEME = "dcterms";


	/**
	 * Sets the role name.
	 * @param name relator/role code or URI
	 */
	void setName(String name);
	
	
	/**
	 * Sets the role scheme.
	 * @param scheme relators, marc, role, etc.
	 */
	void setScheme(String scheme);
	
	
	/**
	 * Implementations may compare names and schemes ignoring case, so two roles can be equal
	 * without identical strings.
	 */
	@Override
	boolean equals(Object role);
	
	
	/**
	 * Gets the role name.
	 * @return relator/role code or URI
	 */
	String getName();
	
	
	/**
	 * Gets the role scheme.
	 * @return relators, marc, role, etc.
	 */
	String getScheme();
}
