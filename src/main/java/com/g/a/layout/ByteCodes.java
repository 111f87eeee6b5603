/*
 * Holds byte constants in groups separated by blank lines; nothing here runs, and the groups are
 * linked only by the code that reads them. Interface fields are implicitly public static final,
 * and each is a compile-time constant that is copied into the classes using it, so those classes
 * see a changed value only once they are recompiled. Values repeat across groups, so a byte alone
 * does not tell which group it belongs to.
 */
package com.g.a.layout;

/**
 * Byte code constants, arranged in groups of related values.
 */
public interface ByteCodes {

	/**
	 * Every value in this group lies between 0 and 97, so it fits a signed byte without a cast; a
	 * value above 127 would need a cast and would read back negative.
	 */
	byte code01 = 0;
	byte code02 = 54;
	byte code03 = 28;
	byte code04 = 1;
	byte code05 = 43;
	byte code06 = 77;
	byte code07 = 44;
	byte code08 = 45;
	byte code09 = 35;
	byte code10 = 69;
	byte code11 = 2;
	byte code12 = 3;
	byte code13 = 4;
	/**
	 * code14 and code57 both hold 26, so one switch cannot use both as case labels.
	 */
	byte code14 = 26;
	byte code15 = 5;
	byte code16 = 6;
	byte code17 = 19;
	byte code18 = 9;
	byte code19 = 37;
	byte code20 = 56;
	byte code21 = 41;
	byte code22 = 11;
	byte code23 = 12;
	byte code24 = 55;
	byte code25 = 7;
	byte code26 = 8;
	byte code27 = 71;
	byte code28 = 13;
	byte code29 = 57;
	byte code30 = 14;
	byte code31 = 15;
	byte code32 = 33;
	byte code33 = 16;
	byte code34 = 17;
	byte code35 = 75;
	byte code36 = 63;
	byte code37 = 87;
	byte code38 = 18;
	byte code39 = 38;
	byte code40 = 39;
	byte code41 = 47;
	byte code42 = 62;
	byte code43 = 76;
	byte code44 = 58;
	byte code45 = 78;
	byte code46 = 97;
	byte code47 = 20;
	byte code48 = 72;
	byte code49 = 21;
	byte code50 = 22;
	byte code51 = 70;
	byte code52 = 23;
	byte code53 = 24;
	byte code54 = 25;
	byte code55 = 59;
	byte code56 = 79;
	byte code57 = 26;
	byte code58 = 27;
	byte code59 = 36;
	byte code60 = 46;
	byte code61 = 10;
	byte code62 = 48;
	byte code63 = 65;
	byte code64 = 29;
	byte code65 = 73;
	byte code66 = 68;
	byte code67 = 74;
	byte code68 = 30;
	byte code69 = 49;
	byte code70 = 50;
	byte code71 = 31;
	byte code72 = 34;
	byte code73 = 32;
	byte code74 = 67;
	byte code75 = 42;
	byte code76 = 52;
	byte code77 = 53;
	
	/**
	 * This group runs from 0 through 16 with no gaps.
	 */
	byte code78 = 0;
	byte code79 = 1;
	byte code80 = 2;
	byte code81 = 3;
	byte code82 = 4;
	byte code83 = 5;
	byte code84 = 6;
	byte code85 = 7;
	byte code86 = 8;
	byte code87 = 9;
	byte code88 = 10;
	byte code89 = 11;
	byte code90 = 12;
	byte code91 = 13;
	byte code92 = 14;
	byte code93 = 15;
	byte code94 = 16;

	byte code95 = 1;
	byte code96 = 2;
	
	byte code97 = 1;
	byte code98 = 2;
	byte code99 = 3;
	byte code100 = 4;
	
	byte code101 = 1;
	byte code102 = 2;
	
	byte code103 = 1;
	byte code104 = 2;
	byte code105 = 3;
	byte code106 = 4;
	byte code107 = 5;
	byte code108 = 6;
	byte code109 = 7;
	byte code110 = 8;
	
	byte code111 = 10;
	byte code112 = 11;
	byte code113 = 12;
	byte code114 = 13;
	
	byte code115 = 1;
	byte code116 = 2;
	byte code117 = 3;
	byte code118 = 4;
	byte code119 = 5;
	byte code120 = 6;
	
	byte code121 = 1;
	byte code122 = 2;
	byte code123 = 3;
	byte code124 = 4;
	byte code125 = 5;
	
	byte code126 = 1;
	byte code127 = 2;
	
	byte code128 = 1;
	
	byte code129 = 1;
	
	byte code130 = 1;
	byte code131 = 2;
	
	byte code132 = 1;
	/**
	 * code134 holds the same value 2 as code133, so the two compare equal.
	 */
	byte code133 = 2;
	byte code134 = 2;
	
	byte code135 = 1;
	byte code136 = 2;
	byte code137 = 3;
	
	/**
	 * The run goes from 2 straight to 4, leaving 3 unused.
	 */
	byte code138 = 1;
	byte code139 = 2;
	byte code140 = 4;
	byte code141 = 5;
	byte code142 = 6;
	byte code143 = 7;
	byte code144 = 8;
	byte code145 = 9;
	byte code146 = 10;
	byte code147 = 11;
	byte code148 = 12;
	byte code149 = 13;
	byte code150 = 14;
	byte code151 = 15;
	byte code152 = 16;
	byte code153 = 17;
	byte code154 = 18;
	byte code155 = 19;
	byte code156 = 20;
	
	byte code157 = 1;
	byte code158 = 2;
	
	byte code159 = 1;
	byte code160 = 2;

}
