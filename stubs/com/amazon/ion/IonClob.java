/* Stand-in for the Ion library's clob value (see IonValue). */
package com.amazon.ion;

public interface IonClob extends IonLob {
}
