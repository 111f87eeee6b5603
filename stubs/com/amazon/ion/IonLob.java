/* Stand-in for the Ion library's large object value, a blob or clob (see IonValue). */
package com.amazon.ion;

public interface IonLob extends IonValue {
    byte[] getBytes();
    void setBytes(byte[] bytes);
    int byteSize();

    default byte[] g() { return getBytes(); }
    default int h() { return byteSize(); }
}
