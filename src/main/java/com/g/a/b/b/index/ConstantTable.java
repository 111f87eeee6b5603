/*
 * Holds a fixed set of integer codes as final instance fields, reached through one lazily created
 * shared instance. reset() drops that instance, so the next getInstance() builds a new one.
 * Several names share a value, so code cannot tell these names apart by value alone.
 */
package com.g.a.b.b.index;

public class ConstantTable {
	private static ConstantTable instance = null;
	
	/**
	 * The first three values stand apart from the numbered groups that follow.
	 */
	final int CONST_001 = 0x0000000c;
	final int CONST_002 = 0x00000004;
	final int CONST_003 = 0x54414758;

	/**
	 * A run of values from 0 to 5.
	 */
	final int CONST_004 = 0x00000000;
	final int CONST_005 = 0x00000001;
	final int CONST_006 = 0x00000002;
	final int CONST_007 = 0x00000003;
	final int CONST_008 = 0x00000004;
	final int CONST_009 = 0x00000005;
	
	/**
	 * The low byte counts 0x01 to 0x14 across this group, while the second byte steps from 1 to 4
	 * every five entries.
	 */
	final int CONST_010 = 0x00000000;
	final int CONST_011 = 0x00000101;
	final int CONST_012 = 0x00000102;
	final int CONST_013 = 0x00000103;
	final int CONST_014 = 0x00000104;
	final int CONST_015 = 0x00000105;
	final int CONST_016 = 0x00000206;
	final int CONST_017 = 0x00000207;
	final int CONST_018 = 0x00000208;
	final int CONST_019 = 0x00000209;
	final int CONST_020 = 0x0000020a;
	final int CONST_021 = 0x0000030b;
	final int CONST_022 = 0x0000030c;
	final int CONST_023 = 0x0000030d;
	final int CONST_024 = 0x0000030e;
	final int CONST_025 = 0x0000030f;
	final int CONST_026 = 0x00000410;
	final int CONST_027 = 0x00000411;
	final int CONST_028 = 0x00000412;
	final int CONST_029 = 0x00000413;
	final int CONST_030 = 0x00000414;
	
	/**
	 * The group starts with a low-byte-only value and then continues the count with 0x100 added,
	 * from 0x115 to 0x124.
	 */
	final int CONST_031 = 0x00000015;
	final int CONST_032 = 0x00000115;
	final int CONST_033 = 0x00000116;
	final int CONST_034 = 0x00000117;
	final int CONST_035 = 0x00000118;
	final int CONST_036 = 0x00000119;
	final int CONST_037 = 0x0000011a;
	final int CONST_038 = 0x0000011b;
	final int CONST_039 = 0x0000011c;
	final int CONST_040 = 0x0000011d;
	final int CONST_041 = 0x0000011e;
	final int CONST_042 = 0x0000011f;
	final int CONST_043 = 0x00000120;
	final int CONST_044 = 0x00000121;
	final int CONST_045 = 0x00000122;
	final int CONST_046 = 0x00000123;
	final int CONST_047 = 0x00000124;

	/**
	 * Two low-byte values are followed by the 0x100-based count from 0x125 to 0x132.
	 */
	final int CONST_048 = 0x00000024;
	final int CONST_049 = 0x00000025;
	final int CONST_050 = 0x00000125;
	final int CONST_051 = 0x00000126;
	final int CONST_052 = 0x00000127;
	final int CONST_053 = 0x00000128;
	final int CONST_054 = 0x00000129;
	final int CONST_055 = 0x0000012a;
	final int CONST_056 = 0x0000012b;
	final int CONST_057 = 0x0000012c;
	final int CONST_058 = 0x0000012d;
	final int CONST_059 = 0x0000012e;
	final int CONST_060 = 0x0000012f;
	final int CONST_061 = 0x00000130;
	final int CONST_062 = 0x00000131;
	final int CONST_063 = 0x00000132;

	/**
	 * CONST_065 equals CONST_066, and CONST_067 equals CONST_068.
	 */
	final int CONST_064 = 0x00000133;
	final int CONST_065 = 0x00000134;
	final int CONST_066 = 0x00000134;
	final int CONST_067 = 0x00000135;
	final int CONST_068 = 0x00000135;
	final int CONST_069 = 0x00000136;
	final int CONST_070 = 0x00000137;
	final int CONST_071 = 0x00000138;
	final int CONST_072 = 0x00000139;
	final int CONST_073 = 0x0000013a;
	final int CONST_074 = 0x0000013b;
	final int CONST_075 = 0x0000013c;
	final int CONST_076 = 0x0000013d;
	final int CONST_077 = 0x0000013e;
	final int CONST_078 = 0x0000013f;
	final int CONST_079 = 0x00000140;
	final int CONST_080 = 0x00000141;
	final int CONST_081 = 0x00000142;
	final int CONST_082 = 0x00000143;
	final int CONST_083 = 0x00000144;
	
	/**
	 * Two low-byte values are followed by the 0x100-based count from 0x145 to 0x164.
	 */
	final int CONST_084 = 0x00000044;
	final int CONST_085 = 0x00000045;
	final int CONST_086 = 0x00000145;
	final int CONST_087 = 0x00000146;
	final int CONST_088 = 0x00000147;
	final int CONST_089 = 0x00000148;
	final int CONST_090 = 0x00000149;
	final int CONST_091 = 0x0000014a;
	final int CONST_092 = 0x0000014b;
	final int CONST_093 = 0x0000014c;
	final int CONST_094 = 0x0000014d;
	final int CONST_095 = 0x0000014e;
	final int CONST_096 = 0x0000014f;
	final int CONST_097 = 0x00000150;
	final int CONST_098 = 0x00000151;
	final int CONST_099 = 0x00000152;
	final int CONST_100 = 0x00000153;
	final int CONST_101 = 0x00000154;
	final int CONST_102 = 0x00000155;
	final int CONST_103 = 0x00000156;
	final int CONST_104 = 0x00000157;
	final int CONST_105 = 0x00000158;
	final int CONST_106 = 0x00000159;
	final int CONST_107 = 0x0000015a;
	final int CONST_108 = 0x0000015b;
	final int CONST_109 = 0x0000015c;
	final int CONST_110 = 0x0000015d;
	final int CONST_111 = 0x0000015e;
	final int CONST_112 = 0x0000015f;
	final int CONST_113 = 0x00000160;
	final int CONST_114 = 0x00000161;
	final int CONST_115 = 0x00000162;
	final int CONST_116 = 0x00000163;
	final int CONST_117 = 0x00000164;
	
	/**
	 * Here the count continues with 0x200 added instead, from 0x265 to 0x26c.
	 */
	final int CONST_118 = 0x00000064;
	final int CONST_119 = 0x00000065;
	final int CONST_120 = 0x00000265;
	final int CONST_121 = 0x00000266;
	final int CONST_122 = 0x00000267;
	final int CONST_123 = 0x00000268;
	final int CONST_124 = 0x00000269;
	final int CONST_125 = 0x0000026a;
	final int CONST_126 = 0x0000026b;
	final int CONST_127 = 0x0000026c;

	/**
	 * CONST_128 and CONST_129 hold the same value.
	 */
	final int CONST_128 = 0x0000006c;
	final int CONST_129 = 0x0000006c;
	final int CONST_130 = 0x0000006d;
	
	/**
	 * As an int, this is −1.
	 */
	final int CONST_131 = 0xffffffff;
	
	/**
	 * Every value in this group repeats a value defined above, in a different order and with
	 * repeats.
	 */
	final int CONST_132 = 0x0000125;
	final int CONST_133 = 0x0000101;
	final int CONST_134 = 0x0000102;
	final int CONST_135 = 0x0000206;
	final int CONST_136 = 0x0000207;
	final int CONST_137 = 0x000030b;
	final int CONST_138 = 0x0000128;
	final int CONST_139 = 0x0000117;
	final int CONST_140 = 0x0000118;
	final int CONST_141 = 0x0000128;
	final int CONST_142 = 0x0000207;
	final int CONST_143 = 0x000030b;
	final int CONST_144 = 0x0000116;
	final int CONST_145 = 0x0000119;
	final int CONST_146 = 0x0000206;
	final int CONST_147 = 0x0000101;
	final int CONST_148 = 0x0000208;
	final int CONST_149 = 0x0000103;
	final int CONST_150 = 0x0000104;
	final int CONST_151 = 0x0000102;
	final int CONST_152 = 0x0000129;
	final int CONST_153 = 0x0000105;
	final int CONST_154 = 0x000012a;
	final int CONST_155 = 0x000011b;
	final int CONST_156 = 0x000011a;
	final int CONST_157 = 0x0000105;
	final int CONST_158 = 0x0000206;
	final int CONST_159 = 0x0000207;
	final int CONST_160 = 0x0000101;
	final int CONST_161 = 0x0000115;
	final int CONST_162 = 0x0000116;
	final int CONST_163 = 0x0000206;
	final int CONST_164 = 0x000030b;
	final int CONST_165 = 0x0000207;
	final int CONST_166 = 0x0000101;
	final int CONST_167 = 0x0000102;
	final int CONST_168 = 0x0000208;
	final int CONST_169 = 0x0000209;
	final int CONST_170 = 0x0000103;
	final int CONST_171 = 0x0000104;
	final int CONST_172 = 0x0000145;
	final int CONST_173 = 0x0000146;
	final int CONST_174 = 0x0000265;
	final int CONST_175 = 0x0000105;
	final int CONST_176 = 0x0000125;
	final int CONST_177 = 0x0000101;
	final int CONST_178 = 0x0000126;
	final int CONST_179 = 0x0000127;
	final int CONST_180 = 0x0000102;
	final int CONST_181 = 0x0000103;
	final int CONST_182 = 0x0000104;
	final int CONST_183 = 0x0000115;
	final int CONST_184 = 0x0000116;
	final int CONST_185 = 0x0000117;
	final int CONST_186 = 0x0000101;
	final int CONST_187 = 0x0000102;
	final int CONST_188 = 0x0000105;
	
	public static ConstantTable getInstance() {
		if (instance == null) {
			instance = new ConstantTable();
		}
		return instance;
	}
	
	public static void reset() {
		instance = null;
	}
		
}
