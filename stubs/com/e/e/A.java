/* Stand-in (protobuf runtime, short names): MessageOrBuilder. */
package com.e.e;

public interface A {
}
