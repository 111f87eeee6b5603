/* Stand-in for the Ion library's timestamp value (see IonValue). */
package com.amazon.ion;

import java.util.Date;

public interface IonTimestamp extends IonValue {
    Timestamp timestampValue();
    Date dateValue();
    long getMillis();
    void setValue(Timestamp value);
    void setTime(Date value);

    default Timestamp a() { return timestampValue(); }
    default Date b() { return dateValue(); }
    default long f() { return getMillis(); }
    default void a(Date value) { setTime(value); }
}
