/* Stand-in (protobuf runtime, short names): Message and its Builder (a_2). */
package com.e.e;

public interface x extends A {

    interface a_2 extends A {

        a_2 clone_2();
    }
}
