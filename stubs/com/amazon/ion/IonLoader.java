/* Stand-in for the Ion library's loader: whole inputs into datagrams (see IonValue). */
package com.amazon.ion;

import java.io.File;
import java.io.IOException;

public interface IonLoader {
    IonDatagram load(File file) throws IOException;
    IonDatagram load(String text);
    IonDatagram load(byte[] data);

    default IonDatagram a(File file) throws IOException { return load(file); }
}
