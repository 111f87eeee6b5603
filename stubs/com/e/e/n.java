/* Stand-in (protobuf runtime, short names): ExtensionRegistryLite. The position map messages have
 * no extensions, so it holds none. */
package com.e.e;

public class n {
}
