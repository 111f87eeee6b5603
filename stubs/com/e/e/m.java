/* Stand-in (protobuf runtime, short names): ExtensionRegistry. */
package com.e.e;

public final class m extends n {
}
