/* Stand-in for the Ion library's datagram: the top-level values of a stream (see IonValue). */
package com.amazon.ion;

public interface IonDatagram extends IonSequence {
    IonDatagram clone();
    /** The binary Ion form of the values. */
    byte[] getBytes();
}
