/* Stand-in for the Ion library's value factory (see IonValue): new values, real and short names. */
package com.amazon.ion;

import java.math.BigDecimal;
import java.math.BigInteger;

public interface ValueFactory {
    IonNull newNull();
    IonValue newNull(IonType type);
    IonBool newNullBool();
    IonBool newBool(boolean value);
    IonBool newBool(Boolean value);
    IonInt newNullInt();
    IonInt newInt(int value);
    IonInt newInt(long value);
    IonInt newInt(Number value);
    IonFloat newNullFloat();
    IonFloat newFloat(double value);
    IonFloat newFloat(long value);
    IonDecimal newNullDecimal();
    IonDecimal newDecimal(double value);
    IonDecimal newDecimal(long value);
    IonDecimal newDecimal(BigDecimal value);
    IonTimestamp newNullTimestamp();
    IonTimestamp newTimestamp(Timestamp value);
    IonString newNullString();
    IonString newString(String value);
    IonSymbol newNullSymbol();
    IonSymbol newSymbol(String value);
    IonBlob newNullBlob();
    IonBlob newBlob(byte[] value);
    IonBlob newBlob(byte[] value, int offset, int length);
    IonClob newNullClob();
    IonClob newClob(byte[] value);
    IonClob newClob(byte[] value, int offset, int length);
    IonList newNullList();
    IonList newEmptyList();
    IonSexp newNullSexp();
    IonSexp newEmptySexp();
    IonStruct newNullStruct();
    IonStruct newEmptyStruct();

    default IonNull p() { return newNull(); }
    default IonBool i() { return newNullBool(); }
    default IonBool a(boolean value) { return newBool(value); }
    default IonBool a(Boolean value) { return newBool(value); }
    default IonInt m() { return newNullInt(); }
    default IonInt a(int value) { return newInt(value); }
    default IonInt a(long value) { return newInt(value); }
    default IonInt d(long value) { return newInt(value); }
    default IonInt a(Number value) { return newInt(value); }
    default IonFloat l() { return newNullFloat(); }
    default IonFloat b(double value) { return newFloat(value); }
    default IonFloat c(long value) { return newFloat(value); }
    default IonDecimal k() { return newNullDecimal(); }
    default IonDecimal a(double value) { return newDecimal(value); }
    default IonDecimal b(long value) { return newDecimal(value); }
    default IonDecimal a(BigDecimal value) { return newDecimal(value); }
    default IonTimestamp w() { return newNullTimestamp(); }
    default IonTimestamp a(Timestamp value) { return newTimestamp(value); }
    default IonString s() { return newNullString(); }
    default IonString e(String value) { return newString(value); }
    default IonSymbol v() { return newNullSymbol(); }
    default IonSymbol f(String value) { return newSymbol(value); }
    default IonBlob h() { return newNullBlob(); }
    default IonBlob e(byte[] value) { return newBlob(value); }
    default IonBlob c(byte[] value, int offset, int length) { return newBlob(value, offset, length); }
    default IonClob j() { return newNullClob(); }
    default IonClob d(byte[] value, int offset, int length) { return newClob(value, offset, length); }
    default IonList n() { return newNullList(); }
    default IonList o() { return newEmptyList(); }
    default IonSexp q() { return newNullSexp(); }
    default IonSexp r() { return newEmptySexp(); }
    default IonStruct t() { return newNullStruct(); }
    default IonStruct u() { return newEmptyStruct(); }
}
