/* Stand-in for the Ion library's blob value (see IonValue). */
package com.amazon.ion;

public interface IonBlob extends IonLob {
}
