/*
 * Converts between plain text and HTML character references, and finds reference names in
 * flattened search tries. decodeEntities scans for each '&'…';' pair, turns numeric references
 * (decimal or hex) into a char, and resolves named references through matchEntityName, which walks
 * ENTITY_TRIE_TABLE from ROOT_NODE_INDEX and yields a code that codeToChar maps through
 * SerializerContext.ENTITY_CHAR_TABLE. Every trie walker shares one algorithm: it compares the
 * current character with a row, follows the row's relative jump, and moves the caller's TextBuffer
 * offset forward as characters match. The walkers return the position and the code through
 * one-element arrays, so callers must allocate these and read them after the call. encodeEntities
 * goes the other way and escapes four characters.
 */
package com.norronex.parser;

import com.app.core.log.Logger2;

/**
 * All members are static, so callers use the class without creating an instance; the only state is
 * the constant tables.
 */
public class HtmlEntities
{
  /**
   * The NODE_n constants are plain short values equal to their suffix; no shown method reads them.
   */
  public static final short NODE_0 = 0;
  public static final short NODE_1 = 1;
  public static final short NODE_2 = 2;
  public static final short NODE_3 = 3;
  public static final short NODE_4 = 4;
  public static final short NODE_5 = 5;
  public static final short NODE_6 = 6;
  public static final short NODE_7 = 7;
  public static final short NODE_8 = 8;
  public static final short NODE_9 = 9;
  public static final short NODE_10 = 10;
  public static final short NODE_11 = 11;
  public static final short NODE_12 = 12;
  public static final short NODE_13 = 13;
  public static final short NODE_14 = 14;
  public static final short NODE_15 = 15;
  public static final short NODE_16 = 16;
  public static final short NODE_17 = 17;
  public static final short NODE_18 = 18;
  public static final short NODE_19 = 19;
  public static final short NODE_20 = 20;
  public static final short NODE_21 = 21;
  public static final short NODE_22 = 22;
  public static final short NODE_23 = 23;
  public static final short NODE_24 = 24;
  public static final short NODE_25 = 25;
  public static final short NODE_26 = 26;
  public static final short NODE_27 = 27;
  public static final short NODE_28 = 28;
  public static final short NODE_29 = 29;
  public static final short NODE_30 = 30;
  public static final short NODE_31 = 31;
  public static final short NODE_32 = 32;
  public static final short NODE_33 = 33;
  public static final short NODE_34 = 34;
  public static final short NODE_35 = 35;
  public static final short NODE_36 = 36;
  public static final short NODE_37 = 37;
  public static final short NODE_38 = 38;
  public static final short NODE_39 = 39;
  public static final short NODE_40 = 40;
  public static final short NODE_41 = 41;
  public static final short NODE_42 = 42;
  public static final short NODE_43 = 43;
  public static final short NODE_44 = 44;
  public static final short NODE_45 = 45;
  public static final short NODE_46 = 46;
  public static final short NODE_47 = 47;
  public static final short NODE_48 = 48;
  public static final short NODE_49 = 49;
  public static final short NODE_50 = 50;
  public static final short NODE_51 = 51;
  public static final short NODE_52 = 52;
  public static final short NODE_53 = 53;
  public static final short NODE_54 = 54;
  public static final short NODE_55 = 55;
  public static final short NODE_56 = 56;
  public static final short NODE_57 = 57;
  public static final short NODE_58 = 58;
  public static final short NODE_59 = 59;
  public static final short NODE_60 = 60;
  public static final short NODE_61 = 61;
  public static final short NODE_62 = 62;
  public static final short NODE_63 = 63;
  public static final short NODE_64 = 64;
  public static final short NODE_65 = 65;
  public static final short NODE_66 = 66;
  public static final short NODE_67 = 67;
  public static final short NODE_68 = 68;
  public static final short NODE_69 = 69;
  public static final short NODE_70 = 70;
  public static final short NODE_71 = 71;
  public static final short NODE_72 = 72;
  public static final short NODE_73 = 73;
  public static final short NODE_74 = 74;
  public static final short NODE_75 = 75;
  public static final short NODE_76 = 76;
  public static final short NODE_77 = 77;
  public static final short NODE_78 = 78;
  public static final short NODE_79 = 79;
  public static final short NODE_80 = 80;
  public static final short NODE_81 = 81;
  public static final short NODE_82 = 82;
  public static final short NODE_83 = 83;
  public static final short NODE_84 = 84;
  public static final short NODE_85 = 85;
  public static final short NODE_86 = 86;
  public static final short NODE_87 = 87;
  public static final short NODE_88 = 88;
  public static final short NODE_89 = 89;
  public static final short NODE_90 = 90;
  public static final short NODE_91 = 91;
  public static final short NODE_92 = 92;
  public static final short NODE_93 = 93;
  public static final short NODE_94 = 94;
  public static final short NODE_95 = 95;
  public static final short NODE_96 = 96;
  public static final short NODE_97 = 97;
  public static final short NODE_98 = 98;
  public static final short NODE_99 = 99;
  public static final short NODE_100 = 100;
  public static final short NODE_101 = 101;
  public static final short NODE_102 = 102;
  public static final short NODE_103 = 103;
  public static final short NODE_104 = 104;
  public static final short NODE_105 = 105;
  public static final short NODE_106 = 106;
  public static final short NODE_107 = 107;
  public static final short NODE_108 = 108;
  public static final short NODE_109 = 109;
  public static final short NODE_110 = 110;
  public static final short NODE_111 = 111;
  public static final short NODE_112 = 112;
  public static final short NODE_113 = 113;
  public static final short NODE_114 = 114;
  public static final short NODE_115 = 115;
  public static final short NODE_116 = 116;
  public static final short NODE_117 = 117;
  public static final short NODE_118 = 118;
  public static final short NODE_119 = 119;
  public static final short NODE_120 = 120;
  public static final short NODE_121 = 121;
  public static final short NODE_122 = 122;
  public static final short NODE_123 = 123;
  public static final short NODE_124 = 124;
  public static final short NODE_125 = 125;
  public static final short NODE_126 = 126;
  public static final short NODE_127 = 127;
  public static final short NODE_128 = 128;
  public static final short NODE_129 = 129;
  public static final short NODE_130 = 130;
  public static final short NODE_131 = 131;
  public static final short NODE_132 = 132;
  public static final short NODE_133 = 133;
  public static final short NODE_134 = 134;
  public static final short NODE_135 = 135;
  public static final short NODE_136 = 136;
  public static final short NODE_137 = 137;
  public static final short NODE_138 = 138;
  public static final short NODE_139 = 139;
  public static final short NODE_140 = 140;
  public static final short NODE_141 = 141;
  public static final short NODE_142 = 142;
  public static final short NODE_143 = 143;
  public static final short NODE_144 = 144;
  public static final short NODE_145 = 145;
  public static final short NODE_146 = 146;
  public static final short NODE_147 = 147;
  public static final short NODE_148 = 148;
  public static final short NODE_149 = 149;
  public static final short NODE_150 = 150;
  public static final short NODE_151 = 151;
  public static final short NODE_152 = 152;
  public static final short NODE_153 = 153;
  public static final short NODE_154 = 154;
  public static final short NODE_155 = 155;
  public static final short NODE_156 = 156;
  public static final short NODE_157 = 157;
  public static final short NODE_158 = 158;
  public static final short NODE_159 = 159;
  public static final short NODE_160 = 160;
  public static final short NODE_161 = 161;
  public static final short NODE_162 = 162;
  public static final short NODE_163 = 163;
  public static final short NODE_164 = 164;
  public static final short NODE_165 = 165;
  public static final short NODE_166 = 166;
  public static final short NODE_167 = 167;
  public static final short NODE_168 = 168;
  public static final short NODE_169 = 169;
  public static final short NODE_170 = 170;
  public static final short NODE_171 = 171;
  public static final short NODE_172 = 172;
  public static final short NODE_173 = 173;
  public static final short NODE_174 = 174;
  public static final short NODE_175 = 175;
  public static final short NODE_176 = 176;
  public static final short NODE_177 = 177;
  public static final short NODE_178 = 178;
  public static final short NODE_179 = 179;
  public static final short NODE_180 = 180;
  public static final short NODE_181 = 181;
  public static final short NODE_182 = 182;
  public static final short NODE_183 = 183;
  public static final short NODE_184 = 184;
  public static final short NODE_185 = 185;
  public static final short NODE_186 = 186;
  public static final short NODE_187 = 187;
  public static final short NODE_188 = 188;
  public static final short NODE_189 = 189;
  public static final short NODE_190 = 190;
  public static final short NODE_191 = 191;
  public static final short NODE_192 = 192;
  public static final short NODE_193 = 193;
  public static final short NODE_194 = 194;
  public static final short NODE_195 = 195;
  public static final short NODE_196 = 196;
  public static final short NODE_197 = 197;
  public static final short NODE_198 = 198;
  public static final short NODE_199 = 199;
  public static final short NODE_200 = 200;
  public static final short NODE_201 = 201;
  public static final short NODE_202 = 202;
  public static final short NODE_203 = 203;
  public static final short NODE_204 = 204;
  public static final short NODE_205 = 205;
  public static final short NODE_206 = 206;
  public static final short NODE_207 = 207;
  public static final short NODE_208 = 208;
  public static final short NODE_209 = 209;
  public static final short NODE_210 = 210;
  public static final short NODE_211 = 211;
  public static final short NODE_212 = 212;
  public static final short NODE_213 = 213;
  public static final short NODE_214 = 214;
  public static final short NODE_215 = 215;
  public static final short NODE_216 = 216;
  public static final short NODE_217 = 217;
  public static final short NODE_218 = 218;
  public static final short NODE_219 = 219;
  public static final short NODE_220 = 220;
  public static final short NODE_221 = 221;
  public static final short NODE_222 = 222;
  public static final short NODE_223 = 223;
  public static final short NODE_224 = 224;
  public static final short NODE_225 = 225;
  public static final short NODE_226 = 226;
  public static final short NODE_227 = 227;
  public static final short NODE_228 = 228;
  public static final short NODE_229 = 229;
  public static final short NODE_230 = 230;
  public static final short NODE_231 = 231;
  public static final short NODE_232 = 232;
  public static final short NODE_233 = 233;
  public static final short NODE_234 = 234;
  public static final short NODE_235 = 235;
  public static final short NODE_236 = 236;
  public static final short NODE_237 = 237;
  public static final short NODE_238 = 238;
  public static final short NODE_239 = 239;
  public static final short NODE_240 = 240;
  public static final short NODE_241 = 241;
  public static final short NODE_242 = 242;
  public static final short NODE_243 = 243;
  public static final short NODE_244 = 244;
  public static final short NODE_245 = 245;
  public static final short NODE_246 = 246;
  public static final short NODE_247 = 247;
  public static final short NODE_248 = 248;
  public static final short NODE_249 = 249;
  public static final short NODE_250 = 250;
  public static final short NODE_251 = 251;
  public static final short NODE_252 = 252;
  public static final short NODE_253 = 253;
  /**
   * 32767 is the largest value a Java short can hold.
   */
  public static final short NODE_MAX = 32767;
  /**
   * Row of ENTITY_TRIE_TABLE where matchEntityName starts. That row is { 105, 208, 24, 188, 0 },
   * so a first character below 105 moves forward 208 rows to row 576, and a character above it
   * moves back 188 rows to row 180. Its code column is 0, so a name cannot end on the root row.
   */
  public static final int ROOT_NODE_INDEX = 368;
  // Each row: { character, jump forward when the input is smaller, jump forward on a match,
  //             jump back when the input is greater, entity code at the end of a name }
  public static final short[][] ENTITY_TRIE_TABLE = {
    { 122, 0, 1, 0, 0 }, { 119, 4, 3, 0, 0 }, 
    { 110, 0, 1, 0, 0 }, { 106, 0, 0, 0, 165 }, 
    { 106, 0, 0, 2, 166 }, { 101, 0, 1, 0, 0 }, 
    { 116, 0, 1, 0, 0 }, { 97, 0, 0, 0, 139 }, 
    { 121, 11, 1, 8, 0 }, { 117, 5, 1, 0, 0 }, 
    { 109, 0, 1, 0, 0 }, { 108, 0, 0, 0, 101 }, 
    { 101, 0, 1, 0, 0 }, { 110, 0, 0, 0, 11 }, 
    { 97, 0, 1, 2, 0 }, { 99, 0, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 116, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 99 }, { 120, 0, 1, 0, 0 }, 
    { 105, 0, 0, 0, 147 }, { 119, 0, 1, 13, 0 }, 
    { 101, 0, 1, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 101, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 112, 0, 0, 0, 190 }, { 117, 32, 22, 6, 0 }, 
    { 117, 0, 1, 0, 0 }, { 109, 0, 1, 0, 0 }, 
    { 108, 0, 0, 0, 98 }, { 112, 0, 1, 3, 0 }, 
    { 115, 0, 1, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 108, 3, 1, 0, 0 }, { 111, 0, 1, 0, 0 }, 
    { 110, 0, 0, 0, 154 }, { 104, 0, 0, 0, 160 }, 
    { 109, 7, 1, 7, 0 }, { 108, 0, 0, 0, 14 }, 
    { 103, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 97, 0, 1, 0, 0 }, { 118, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 95 }, { 99, 0, 1, 5, 0 }, 
    { 105, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 99, 0, 0, 0, 97 }, { 97, 7, 3, 11, 0 }, 
    { 114, 0, 1, 0, 0 }, { 114, 0, 0, 0, 195 }, 
    { 99, 0, 1, 2, 0 }, { 117, 0, 1, 0, 0 }, 
    { 116, 0, 1, 0, 0 }, { 101, 0, 0, 0, 96 }, 
    { 65, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 114, 0, 0, 0, 201 }, { 116, 0, 12, 0, 0 }, 
    { 114, 0, 1, 0, 0 }, { 97, 0, 1, 0, 0 }, 
    { 100, 0, 1, 0, 0 }, { 101, 0, 0, 0, 192 }, 
    { 105, 0, 4, 4, 0 }, { 109, 0, 1, 0, 0 }, 
    { 101, 0, 1, 0, 0 }, { 115, 0, 0, 0, 61 }, 
    { 108, 0, 1, 3, 0 }, { 100, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 109 }, { 104, 17, 8, 7, 0 }, 
    { 111, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 110, 0, 0, 0, 100 }, { 105, 0, 1, 3, 0 }, 
    { 110, 0, 1, 0, 0 }, { 115, 0, 1, 0, 0 }, 
    { 112, 0, 0, 0, 164 }, { 101, 0, 1, 4, 0 }, 
    { 116, 5, 1, 0, 0 }, { 97, 0, 1, 0, 141 }, 
    { 115, 0, 1, 0, 0 }, { 121, 0, 1, 0, 0 }, 
    { 109, 0, 0, 0, 159 }, { 114, 0, 1, 0, 0 }, 
    { 101, 0, 1, 0, 0 }, { 52, 0, 0, 0, 226 }, 
    { 97, 0, 1, 0, 0 }, { 117, 0, 0, 0, 153 }, 
    { 115, 42, 5, 63, 0 }, { 122, 0, 1, 0, 0 }, 
    { 108, 0, 1, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 103, 0, 0, 0, 69 }, { 117, 20, 1, 4, 0 }, 
    { 112, 6, 1, 0, 235 }, { 101, 2, 0, 0, 238 }, 
    { 51, 0, 0, 0, 25 }, { 50, 1, 0, 1, 24 }, 
    { 49, 0, 0, 0, 31 }, { 109, 0, 0, 0, 214 }, 
    { 98, 0, 1, 1, 234 }, { 101, 0, 0, 0, 237 }, 
    { 112, 5, 1, 0, 0 }, { 97, 0, 1, 0, 0 }, 
    { 100, 0, 1, 0, 0 }, { 101, 0, 1, 0, 0 }, 
    { 115, 0, 0, 0, 250 }, { 105, 0, 2, 0, 0 }, 
    { 109, 0, 0, 0, 227 }, { 103, 0, 1, 1, 0 }, 
    { 109, 0, 1, 0, 0 }, { 97, 0, 1, 0, 152 }, 
    { 102, 0, 0, 0, 151 }, { 104, 13, 1, 11, 0 }, 
    { 121, 0, 0, 0, 19 }, { 101, 0, 1, 0, 0 }, 
    { 99, 0, 1, 0, 0 }, { 116, 0, 0, 0, 13 }, 
    { 100, 3, 1, 3, 0 }, { 111, 0, 1, 0, 0 }, 
    { 116, 0, 0, 0, 242 }, { 99, 0, 1, 0, 0 }, 
    { 97, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 111, 0, 1, 0, 0 }, { 110, 0, 0, 0, 105 }, 
    { 98, 0, 1, 8, 0 }, { 113, 0, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 111, 0, 0, 0, 173 }, 
    { 114, 44, 11, 0, 0 }, { 115, 8, 4, 0, 0 }, 
    { 113, 0, 1, 0, 0 }, { 117, 0, 1, 0, 0 }, 
    { 111, 0, 0, 0, 172 }, { 97, 0, 1, 3, 0 }, 
    { 113, 0, 1, 0, 0 }, { 117, 0, 1, 0, 0 }, 
    { 111, 0, 0, 0, 185 }, { 108, 0, 1, 0, 0 }, 
    { 109, 0, 0, 0, 168 }, { 104, 19, 1, 10, 0 }, 
    { 111, 0, 0, 0, 150 }, { 102, 0, 1, 0, 0 }, 
    { 108, 0, 1, 0, 0 }, { 111, 0, 1, 0, 0 }, 
    { 111, 0, 1, 0, 0 }, { 114, 0, 0, 0, 246 }, 
    { 101, 0, 1, 5, 0 }, { 103, 1, 0, 0, 20 }, 
    { 97, 0, 1, 0, 0 }, { 108, 0, 0, 0, 191 }, 
    { 100, 4, 1, 4, 0 }, { 113, 0, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 111, 0, 0, 0, 175 }, 
    { 99, 0, 1, 0, 0 }, { 101, 0, 1, 0, 0 }, 
    { 105, 0, 1, 0, 0 }, { 108, 0, 0, 0, 244 }, 
    { 97, 11, 6, 8, 0 }, { 114, 2, 1, 0, 0 }, 
    { 114, 0, 0, 0, 196 }, { 113, 0, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 111, 0, 0, 0, 33 }, 
    { 110, 2, 1, 5, 0 }, { 103, 0, 0, 0, 248 }, 
    { 100, 0, 1, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 99, 0, 0, 0, 217 }, { 65, 0, 1, 0, 0 }, 
    { 114, 0, 1, 0, 0 }, { 114, 0, 0, 0, 202 }, 
    { 113, 0, 1, 0, 0 }, { 117, 0, 1, 0, 0 }, 
    { 111, 0, 1, 0, 0 }, { 116, 0, 0, 0, 1 }, 
    { 112, 89, 10, 90, 0 }, { 115, 2, 1, 0, 0 }, 
    { 105, 0, 0, 0, 157 }, { 114, 0, 1, 0, 0 }, 
    { 111, 3, 2, 0, 0 }, { 112, 0, 0, 0, 218 }, 
    { 100, 0, 0, 1, 213 }, { 105, 0, 1, 0, 0 }, 
    { 109, 0, 1, 0, 0 }, { 101, 0, 0, 0, 182 }, 
    { 111, 19, 1, 9, 0 }, { 117, 0, 1, 0, 0 }, 
    { 110, 0, 1, 0, 0 }, { 100, 0, 0, 0, 9 }, 
    { 108, 0, 1, 0, 0 }, { 117, 0, 1, 0, 0 }, 
    { 115, 0, 1, 0, 0 }, { 109, 0, 1, 0, 0 }, 
    { 110, 0, 0, 0, 23 }, { 105, 0, 1, 5, 149 }, 
    { 118, 0, 0, 0, 161 }, { 104, 2, 1, 2, 0 }, 
    { 105, 0, 0, 0, 155 }, { 101, 0, 1, 0, 0 }, 
    { 114, 0, 2, 0, 0 }, { 112, 0, 0, 0, 241 }, 
    { 109, 0, 1, 1, 0 }, { 105, 0, 1, 0, 0 }, 
    { 108, 0, 0, 0, 181 }, { 97, 0, 1, 8, 0 }, 
    { 114, 0, 2, 0, 0 }, { 116, 0, 0, 0, 206 }, 
    { 97, 0, 0, 1, 28 }, { 111, 0, 21, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 109, 0, 1, 0, 0 }, 
    { 108, 0, 0, 0, 92 }, { 116, 0, 1, 3, 0 }, 
    { 105, 0, 1, 0, 0 }, { 109, 3, 1, 0, 0 }, 
    { 101, 0, 1, 0, 0 }, { 115, 0, 0, 0, 240 }, 
    { 108, 0, 1, 0, 0 }, { 100, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 91 }, { 115, 5, 1, 8, 0 }, 
    { 108, 0, 1, 0, 0 }, { 97, 0, 1, 0, 0 }, 
    { 115, 0, 1, 0, 0 }, { 104, 0, 0, 0, 94 }, 
    { 114, 0, 1, 0, 222 }, { 100, 0, 2, 0, 0 }, 
    { 109, 0, 0, 0, 32 }, { 102, 0, 0, 1, 16 }, 
    { 112, 17, 1, 9, 0 }, { 108, 0, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 115, 0, 0, 0, 239 }, 
    { 109, 9, 6, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 99, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 111, 0, 1, 0, 0 }, { 110, 0, 0, 0, 148 }, 
    { 101, 0, 1, 5, 0 }, { 103, 0, 1, 0, 0 }, 
    { 97, 0, 0, 0, 158 }, { 108, 0, 1, 0, 0 }, 
    { 105, 0, 1, 0, 0 }, { 110, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 186 }, { 103, 9, 1, 13, 0 }, 
    { 114, 0, 1, 0, 0 }, { 97, 0, 1, 0, 0 }, 
    { 118, 0, 1, 0, 0 }, { 101, 0, 0, 0, 88 }, 
    { 101, 0, 1, 0, 0 }, { 108, 0, 1, 0, 0 }, 
    { 105, 0, 1, 0, 0 }, { 103, 0, 0, 0, 103 }, 
    { 99, 4, 1, 4, 0 }, { 105, 0, 1, 0, 0 }, 
    { 114, 0, 1, 0, 0 }, { 99, 0, 0, 0, 90 }, 
    { 97, 0, 1, 0, 0 }, { 99, 0, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 116, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 89 }, { 110, 47, 20, 56, 0 }, 
    { 117, 9, 0, 0, 146 }, { 116, 0, 1, 0, 0 }, 
    { 105, 0, 1, 0, 0 }, { 108, 0, 1, 0, 0 }, 
    { 100, 0, 1, 0, 0 }, { 101, 0, 0, 0, 87 }, 
    { 115, 0, 1, 5, 0 }, { 117, 0, 1, 0, 0 }, 
    { 98, 0, 0, 0, 236 }, { 111, 5, 1, 3, 0 }, 
    { 116, 0, 1, 0, 18 }, { 105, 0, 1, 0, 0 }, 
    { 110, 0, 0, 0, 211 }, { 105, 0, 0, 0, 212 }, 
    { 101, 1, 0, 1, 230 }, { 100, 0, 1, 0, 0 }, 
    { 97, 0, 1, 0, 0 }, { 115, 0, 1, 0, 0 }, 
    { 104, 0, 0, 0, 169 }, { 98, 3, 1, 19, 0 }, 
    { 115, 0, 1, 0, 0 }, { 112, 0, 0, 0, 6 }, 
    { 97, 0, 1, 0, 0 }, { 98, 0, 1, 0, 0 }, 
    { 108, 0, 1, 0, 0 }, { 97, 0, 0, 0, 209 }, 
    { 109, 0, 2, 0, 0 }, { 117, 0, 0, 0, 145 }, 
    { 105, 11, 4, 1, 0 }, { 110, 0, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 115, 0, 0, 0, 215 }, 
    { 100, 4, 1, 3, 0 }, { 100, 0, 1, 0, 0 }, 
    { 111, 0, 1, 0, 0 }, { 116, 0, 0, 0, 29 }, 
    { 99, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 111, 0, 0, 0, 27 }, { 100, 4, 1, 0, 0 }, 
    { 97, 0, 1, 0, 0 }, { 115, 0, 1, 0, 0 }, 
    { 104, 0, 0, 0, 170 }, { 97, 0, 1, 0, 0 }, 
    { 99, 0, 1, 0, 0 }, { 114, 0, 0, 0, 21 }, 
    { 108, 47, 24, 20, 0 }, { 116, 11, 0, 0, 4 }, 
    { 115, 8, 4, 0, 0 }, { 113, 0, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 111, 0, 0, 0, 171 }, 
    { 97, 0, 1, 3, 0 }, { 113, 0, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 111, 0, 0, 0, 184 }, 
    { 114, 0, 1, 0, 0 }, { 109, 0, 0, 0, 167 }, 
    { 111, 6, 1, 10, 0 }, { 122, 1, 0, 0, 249 }, 
    { 119, 0, 1, 0, 0 }, { 97, 0, 1, 0, 0 }, 
    { 115, 0, 1, 0, 0 }, { 116, 0, 0, 0, 216 }, 
    { 102, 5, 1, 0, 0 }, { 108, 0, 1, 0, 0 }, 
    { 111, 0, 1, 0, 0 }, { 111, 0, 1, 0, 0 }, 
    { 114, 0, 0, 0, 245 }, { 101, 0, 0, 0, 232 }, 
    { 100, 8, 1, 23, 0 }, { 113, 0, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 111, 0, 0, 0, 174 }, 
    { 99, 0, 1, 0, 0 }, { 101, 0, 1, 0, 0 }, 
    { 105, 0, 1, 0, 0 }, { 108, 0, 0, 0, 243 }, 
    { 97, 12, 6, 4, 0 }, { 114, 2, 1, 0, 0 }, 
    { 114, 0, 0, 0, 194 }, { 113, 0, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 111, 0, 0, 0, 17 }, 
    { 110, 2, 1, 5, 0 }, { 103, 0, 0, 0, 247 }, 
    { 109, 0, 1, 0, 0 }, { 98, 0, 1, 0, 0 }, 
    { 100, 0, 1, 0, 0 }, { 97, 0, 0, 0, 144 }, 
    { 65, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 114, 0, 0, 0, 200 }, { 107, 0, 1, 0, 0 }, 
    { 97, 0, 1, 0, 0 }, { 112, 0, 1, 0, 0 }, 
    { 112, 0, 1, 0, 0 }, { 97, 0, 0, 0, 143 }, 
    { 105, 208, 24, 188, 0 }, { 117, 14, 1, 0, 0 }, 
    { 109, 0, 1, 0, 0 }, { 108, 0, 0, 0, 85 }, 
    { 115, 0, 1, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 110, 0, 0, 0, 210 }, { 113, 5, 1, 3, 0 }, 
    { 117, 0, 1, 0, 0 }, { 101, 0, 1, 0, 0 }, 
    { 115, 0, 1, 0, 0 }, { 116, 0, 0, 0, 37 }, 
    { 111, 0, 1, 0, 0 }, { 116, 0, 1, 0, 0 }, 
    { 97, 0, 0, 0, 142 }, { 110, 5, 1, 8, 0 }, 
    { 116, 1, 0, 0, 225 }, { 102, 0, 1, 0, 0 }, 
    { 105, 0, 1, 0, 0 }, { 110, 0, 0, 0, 219 }, 
    { 109, 0, 1, 0, 0 }, { 97, 0, 1, 0, 0 }, 
    { 103, 0, 1, 0, 0 }, { 101, 0, 0, 0, 189 }, 
    { 103, 9, 1, 23, 0 }, { 114, 0, 1, 0, 0 }, 
    { 97, 0, 1, 0, 0 }, { 118, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 82 }, { 101, 0, 1, 0, 0 }, 
    { 120, 0, 1, 0, 0 }, { 99, 0, 1, 0, 0 }, 
    { 108, 0, 0, 0, 7 }, { 99, 4, 1, 4, 0 }, 
    { 105, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 99, 0, 0, 0, 84 }, { 97, 0, 1, 0, 0 }, 
    { 99, 0, 1, 0, 0 }, { 117, 0, 1, 0, 0 }, 
    { 116, 0, 1, 0, 0 }, { 101, 0, 0, 0, 83 }, 
    { 104, 0, 1, 0, 0 }, { 101, 9, 1, 0, 0 }, 
    { 108, 4, 1, 0, 0 }, { 108, 0, 1, 0, 0 }, 
    { 105, 0, 1, 0, 0 }, { 112, 0, 0, 0, 180 }, 
    { 97, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 116, 0, 1, 0, 0 }, { 115, 0, 0, 0, 252 }, 
    { 97, 3, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 114, 0, 0, 0, 198 }, { 65, 0, 1, 0, 0 }, 
    { 114, 0, 1, 0, 0 }, { 114, 0, 0, 0, 204 }, 
    { 103, 0, 1, 16, 0 }, { 116, 2, 0, 0, 5 }, 
    { 101, 0, 0, 0, 233 }, { 97, 0, 1, 1, 0 }, 
    { 109, 0, 1, 0, 0 }, { 109, 0, 1, 0, 0 }, 
    { 97, 0, 0, 0, 136 }, { 102, 19, 16, 7, 0 }, 
    { 114, 10, 1, 0, 0 }, { 97, 0, 3, 0, 0 }, 
    { 115, 0, 1, 0, 0 }, { 108, 0, 0, 0, 187 }, 
    { 99, 0, 1, 2, 0 }, { 51, 2, 1, 0, 0 }, 
    { 52, 0, 0, 0, 36 }, { 49, 0, 2, 0, 0 }, 
    { 52, 0, 0, 0, 34 }, { 50, 0, 0, 1, 35 }, 
    { 111, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 97, 0, 1, 0, 0 }, { 108, 0, 1, 0, 0 }, 
    { 108, 0, 0, 0, 205 }, { 110, 0, 1, 15, 0 }, 
    { 111, 0, 1, 0, 0 }, { 102, 0, 0, 0, 107 }, 
    { 101, 0, 23, 0, 0 }, { 120, 0, 1, 0, 0 }, 
    { 105, 0, 1, 0, 0 }, { 115, 0, 1, 0, 0 }, 
    { 116, 0, 0, 0, 207 }, { 117, 0, 1, 4, 0 }, 
    { 114, 2, 1, 0, 0 }, { 111, 0, 0, 0, 188 }, 
    { 109, 0, 1, 0, 0 }, { 108, 0, 0, 0, 81 }, 
    { 116, 3, 1, 5, 0 }, { 104, 1, 0, 0, 86 }, 
    { 97, 0, 0, 0, 140 }, { 113, 4, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 118, 0, 0, 0, 231 }, { 112, 0, 1, 0, 0 }, 
    { 115, 0, 1, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 108, 0, 1, 0, 0 }, { 111, 0, 1, 0, 0 }, 
    { 110, 0, 0, 0, 138 }, { 110, 14, 1, 13, 0 }, 
    { 115, 0, 1, 0, 0 }, { 112, 0, 0, 0, 162 }, 
    { 109, 6, 3, 0, 0 }, { 115, 0, 1, 0, 0 }, 
    { 112, 0, 0, 0, 163 }, { 112, 0, 1, 2, 0 }, 
    { 116, 0, 1, 0, 0 }, { 121, 0, 0, 0, 208 }, 
    { 103, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 97, 0, 1, 0, 0 }, { 118, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 78 }, { 99, 4, 1, 11, 0 }, 
    { 105, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 99, 0, 0, 0, 80 }, { 97, 0, 1, 0, 0 }, 
    { 99, 0, 1, 0, 0 }, { 117, 0, 1, 0, 0 }, 
    { 116, 0, 1, 0, 0 }, { 101, 0, 0, 0, 79 }, 
    { 100, 24, 9, 65, 0 }, { 105, 0, 1, 0, 0 }, 
    { 118, 4, 1, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 100, 0, 1, 0, 0 }, { 101, 0, 0, 0, 93 }, 
    { 97, 0, 1, 0, 0 }, { 109, 0, 1, 0, 0 }, 
    { 115, 0, 0, 0, 253 }, { 101, 12, 1, 8, 0 }, 
    { 108, 3, 1, 0, 0 }, { 116, 0, 1, 0, 0 }, 
    { 97, 0, 0, 0, 137 }, { 103, 0, 0, 0, 22 }, 
    { 97, 0, 1, 0, 0 }, { 114, 2, 1, 0, 0 }, 
    { 114, 0, 0, 0, 197 }, { 103, 0, 1, 0, 0 }, 
    { 103, 0, 1, 0, 0 }, { 101, 0, 1, 0, 0 }, 
    { 114, 0, 0, 0, 177 }, { 65, 0, 1, 7, 0 }, 
    { 114, 0, 1, 0, 0 }, { 114, 0, 0, 0, 203 }, 
    { 99, 38, 36, 0, 0 }, { 117, 6, 5, 0, 0 }, 
    { 114, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 101, 0, 1, 0, 0 }, { 110, 0, 0, 0, 10 }, 
    { 112, 0, 0, 4, 224 }, { 114, 0, 1, 0, 0 }, 
    { 97, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 114, 0, 0, 0, 199 }, { 111, 12, 1, 10, 0 }, 
    { 112, 2, 1, 0, 0 }, { 121, 0, 0, 0, 15 }, 
    { 110, 0, 1, 0, 0 }, { 103, 0, 0, 0, 228 }, 
    { 108, 4, 1, 0, 0 }, { 117, 0, 1, 0, 0 }, 
    { 98, 0, 1, 0, 0 }, { 115, 0, 0, 0, 251 }, 
    { 105, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 99, 0, 0, 0, 108 }, { 104, 2, 1, 7, 0 }, 
    { 105, 0, 0, 0, 156 }, { 101, 6, 3, 0, 0 }, 
    { 110, 0, 1, 0, 0 }, { 116, 0, 0, 0, 8 }, 
    { 100, 0, 1, 2, 0 }, { 105, 0, 1, 0, 0 }, 
    { 108, 0, 0, 0, 30 }, { 99, 0, 1, 0, 0 }, 
    { 101, 0, 1, 0, 0 }, { 100, 0, 1, 0, 0 }, 
    { 105, 0, 1, 0, 0 }, { 108, 0, 0, 0, 77 }, 
    { 97, 0, 1, 25, 0 }, { 112, 0, 0, 0, 223 }, 
    { 98, 0, 12, 0, 0 }, { 117, 0, 1, 0, 0 }, 
    { 108, 0, 1, 0, 0 }, { 108, 0, 0, 0, 179 }, 
    { 114, 5, 1, 3, 0 }, { 118, 0, 1, 0, 0 }, 
    { 98, 0, 1, 0, 0 }, { 97, 0, 1, 0, 0 }, 
    { 114, 0, 0, 0, 12 }, { 101, 0, 1, 0, 0 }, 
    { 116, 0, 1, 0, 0 }, { 97, 0, 0, 0, 135 }, 
    { 100, 0, 1, 8, 0 }, { 113, 0, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 111, 0, 0, 0, 176 }, 
    { 97, 169, 39, 78, 0 }, { 117, 0, 1, 0, 0 }, 
    { 109, 0, 1, 0, 0 }, { 108, 0, 0, 0, 74 }, 
    { 116, 5, 1, 3, 0 }, { 105, 0, 1, 0, 0 }, 
    { 108, 0, 1, 0, 0 }, { 100, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 73 }, { 115, 0, 1, 0, 0 }, 
    { 121, 0, 1, 0, 0 }, { 109, 0, 1, 0, 0 }, 
    { 112, 0, 0, 0, 229 }, { 114, 10, 1, 9, 0 }, 
    { 105, 0, 1, 0, 0 }, { 110, 0, 1, 0, 0 }, 
    { 103, 0, 0, 0, 75 }, { 112, 0, 1, 0, 0 }, 
    { 111, 0, 1, 0, 0 }, { 115, 0, 0, 0, 3 }, 
    { 110, 0, 1, 3, 0 }, { 103, 1, 0, 0, 220 }, 
    { 100, 0, 0, 0, 221 }, { 109, 2, 1, 3, 0 }, 
    { 112, 0, 0, 0, 2 }, { 108, 9, 4, 0, 0 }, 
    { 112, 0, 1, 0, 0 }, { 104, 0, 1, 0, 0 }, 
    { 97, 0, 0, 0, 134 }, { 101, 0, 1, 3, 0 }, 
    { 102, 0, 1, 0, 0 }, { 115, 0, 1, 0, 0 }, 
    { 121, 0, 1, 0, 0 }, { 109, 0, 0, 0, 193 }, 
    { 103, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 97, 0, 1, 0, 0 }, { 118, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 70 }, { 101, 4, 1, 26, 0 }, 
    { 108, 0, 1, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 103, 0, 0, 0, 76 }, { 99, 7, 4, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 116, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 26 }, { 105, 0, 1, 3, 0 }, 
    { 114, 0, 1, 0, 0 }, { 99, 0, 0, 0, 72 }, 
    { 97, 0, 1, 0, 0 }, { 99, 0, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 116, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 71 }, { 90, 4, 1, 0, 0 }, 
    { 101, 0, 1, 0, 0 }, { 116, 0, 1, 0, 0 }, 
    { 97, 0, 0, 0, 115 }, { 89, 9, 4, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 109, 0, 1, 0, 0 }, 
    { 108, 0, 0, 0, 106 }, { 97, 0, 1, 3, 0 }, 
    { 99, 0, 1, 0, 0 }, { 117, 0, 1, 0, 0 }, 
    { 116, 0, 1, 0, 0 }, { 101, 0, 0, 0, 67 }, 
    { 88, 0, 1, 0, 0 }, { 105, 0, 0, 0, 123 }, 
    { 85, 24, 1, 15, 0 }, { 117, 18, 1, 0, 0 }, 
    { 109, 0, 1, 0, 0 }, { 108, 0, 0, 0, 66 }, 
    { 112, 0, 1, 0, 0 }, { 115, 0, 1, 0, 0 }, 
    { 105, 0, 1, 0, 0 }, { 108, 0, 1, 0, 0 }, 
    { 111, 0, 1, 0, 0 }, { 110, 0, 0, 0, 129 }, 
    { 103, 5, 1, 6, 0 }, { 114, 0, 1, 0, 0 }, 
    { 97, 0, 1, 0, 0 }, { 118, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 63 }, { 99, 0, 1, 0, 0 }, 
    { 105, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 99, 0, 0, 0, 65 }, { 97, 0, 1, 9, 0 }, 
    { 99, 0, 1, 0, 0 }, { 117, 0, 1, 0, 0 }, 
    { 116, 0, 1, 0, 0 }, { 101, 0, 0, 0, 64 }, 
    { 84, 0, 5, 0, 0 }, { 104, 0, 1, 0, 0 }, 
    { 101, 0, 1, 0, 0 }, { 116, 0, 1, 0, 0 }, 
    { 97, 0, 0, 0, 117 }, { 97, 2, 1, 4, 0 }, 
    { 117, 0, 0, 0, 128 }, { 72, 0, 1, 0, 0 }, 
    { 79, 0, 1, 0, 0 }, { 82, 0, 1, 0, 0 }, 
    { 78, 0, 0, 0, 68 }, { 83, 23, 1, 35, 0 }, 
    { 105, 4, 1, 0, 0 }, { 103, 0, 1, 0, 0 }, 
    { 109, 0, 1, 0, 0 }, { 97, 0, 0, 0, 127 }, 
    { 99, 0, 1, 0, 0 }, { 97, 0, 1, 0, 0 }, 
    { 114, 0, 1, 0, 0 }, { 111, 0, 1, 0, 0 }, 
    { 110, 0, 0, 0, 104 }, { 82, 0, 1, 0, 0 }, 
    { 104, 0, 1, 0, 0 }, { 111, 0, 0, 0, 126 }, 
    { 80, 0, 3, 3, 0 }, { 115, 0, 1, 0, 0 }, 
    { 105, 0, 0, 0, 132 }, { 114, 5, 1, 2, 0 }, 
    { 105, 0, 1, 0, 0 }, { 109, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 183 }, { 105, 0, 0, 0, 125 }, 
    { 104, 0, 1, 1, 0 }, { 105, 0, 0, 0, 130 }, 
    { 79, 0, 4, 10, 0 }, { 117, 0, 1, 0, 0 }, 
    { 109, 0, 1, 0, 0 }, { 108, 0, 0, 0, 60 }, 
    { 116, 19, 1, 3, 0 }, { 105, 0, 1, 0, 0 }, 
    { 108, 0, 1, 0, 0 }, { 100, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 59 }, { 115, 0, 1, 0, 0 }, 
    { 108, 0, 1, 0, 0 }, { 97, 0, 1, 0, 0 }, 
    { 115, 0, 1, 0, 0 }, { 104, 0, 0, 0, 62 }, 
    { 109, 0, 1, 5, 0 }, { 105, 5, 1, 0, 0 }, 
    { 99, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 111, 0, 1, 0, 0 }, { 110, 0, 0, 0, 124 }, 
    { 101, 0, 1, 0, 0 }, { 103, 0, 1, 0, 0 }, 
    { 97, 0, 0, 0, 133 }, { 103, 9, 1, 9, 0 }, 
    { 114, 0, 1, 0, 0 }, { 97, 0, 1, 0, 0 }, 
    { 118, 0, 1, 0, 0 }, { 101, 0, 0, 0, 56 }, 
    { 99, 0, 1, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 114, 0, 1, 0, 0 }, { 99, 0, 0, 0, 58 }, 
    { 97, 5, 1, 4, 0 }, { 99, 0, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 116, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 57 }, { 69, 0, 1, 0, 0 }, 
    { 108, 0, 1, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 103, 0, 0, 0, 102 }, { 78, 46, 1, 64, 0 }, 
    { 117, 1, 0, 0, 122 }, { 116, 0, 1, 0, 0 }, 
    { 105, 0, 1, 0, 0 }, { 108, 0, 1, 0, 0 }, 
    { 100, 0, 1, 0, 0 }, { 101, 0, 0, 0, 55 }, 
    { 77, 2, 1, 0, 0 }, { 117, 0, 0, 0, 121 }, 
    { 76, 0, 1, 0, 0 }, { 97, 0, 1, 0, 0 }, 
    { 109, 0, 1, 0, 0 }, { 98, 0, 1, 0, 0 }, 
    { 100, 0, 1, 0, 0 }, { 97, 0, 0, 0, 120 }, 
    { 75, 0, 1, 8, 0 }, { 97, 0, 1, 0, 0 }, 
    { 112, 0, 1, 0, 0 }, { 112, 0, 1, 0, 0 }, 
    { 97, 0, 0, 0, 119 }, { 73, 21, 12, 5, 0 }, 
    { 117, 0, 1, 0, 0 }, { 109, 0, 1, 0, 0 }, 
    { 108, 0, 0, 0, 53 }, { 111, 3, 1, 3, 0 }, 
    { 116, 0, 1, 0, 0 }, { 97, 0, 0, 0, 118 }, 
    { 103, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 97, 0, 1, 0, 0 }, { 118, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 50 }, { 99, 4, 1, 8, 0 }, 
    { 105, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 99, 0, 0, 0, 52 }, { 97, 0, 1, 0, 0 }, 
    { 99, 0, 1, 0, 0 }, { 117, 0, 1, 0, 0 }, 
    { 116, 0, 1, 0, 0 }, { 101, 0, 0, 0, 51 }, 
    { 71, 0, 1, 0, 0 }, { 97, 0, 1, 0, 0 }, 
    { 109, 0, 1, 0, 0 }, { 109, 0, 1, 0, 0 }, 
    { 97, 0, 0, 0, 112 }, { 69, 50, 21, 26, 0 }, 
    { 117, 0, 1, 0, 0 }, { 109, 0, 1, 0, 0 }, 
    { 108, 0, 0, 0, 49 }, { 116, 8, 1, 3, 0 }, 
    { 97, 0, 0, 0, 116 }, { 112, 0, 1, 0, 0 }, 
    { 115, 0, 1, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 108, 0, 1, 0, 0 }, { 111, 0, 1, 0, 0 }, 
    { 110, 0, 0, 0, 114 }, { 103, 5, 1, 6, 0 }, 
    { 114, 0, 1, 0, 0 }, { 97, 0, 1, 0, 0 }, 
    { 118, 0, 1, 0, 0 }, { 101, 0, 0, 0, 46 }, 
    { 99, 0, 1, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 114, 0, 1, 0, 0 }, { 99, 0, 0, 0, 48 }, 
    { 97, 5, 1, 17, 0 }, { 99, 0, 1, 0, 0 }, 
    { 117, 0, 1, 0, 0 }, { 116, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 47 }, { 84, 0, 1, 0, 0 }, 
    { 72, 0, 0, 0, 54 }, { 68, 0, 1, 0, 0 }, 
    { 101, 4, 1, 0, 0 }, { 108, 0, 1, 0, 0 }, 
    { 116, 0, 1, 0, 0 }, { 97, 0, 0, 0, 113 }, 
    { 97, 0, 1, 0, 0 }, { 103, 0, 1, 0, 0 }, 
    { 103, 0, 1, 0, 0 }, { 101, 0, 1, 0, 0 }, 
    { 114, 0, 0, 0, 178 }, { 67, 8, 1, 10, 0 }, 
    { 104, 2, 1, 0, 0 }, { 105, 0, 0, 0, 131 }, 
    { 99, 0, 1, 0, 0 }, { 101, 0, 1, 0, 0 }, 
    { 100, 0, 1, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 108, 0, 0, 0, 45 }, { 66, 0, 1, 0, 0 }, 
    { 101, 0, 1, 0, 0 }, { 116, 0, 1, 0, 0 }, 
    { 97, 0, 0, 0, 111 }, { 65, 0, 4, 12, 0 }, 
    { 117, 0, 1, 0, 0 }, { 109, 0, 1, 0, 0 }, 
    { 108, 0, 0, 0, 42 }, { 116, 18, 1, 3, 0 }, 
    { 105, 0, 1, 0, 0 }, { 108, 0, 1, 0, 0 }, 
    { 100, 0, 1, 0, 0 }, { 101, 0, 0, 0, 41 }, 
    { 114, 0, 1, 0, 0 }, { 105, 0, 1, 0, 0 }, 
    { 110, 0, 1, 0, 0 }, { 103, 0, 0, 0, 43 }, 
    { 108, 4, 1, 4, 0 }, { 112, 0, 1, 0, 0 }, 
    { 104, 0, 1, 0, 0 }, { 97, 0, 0, 0, 110 }, 
    { 103, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 97, 0, 1, 0, 0 }, { 118, 0, 1, 0, 0 }, 
    { 101, 0, 0, 0, 38 }, { 99, 9, 1, 9, 0 }, 
    { 105, 0, 1, 0, 0 }, { 114, 0, 1, 0, 0 }, 
    { 99, 0, 0, 0, 40 }, { 97, 0, 1, 0, 0 }, 
    { 99, 0, 1, 0, 0 }, { 117, 0, 1, 0, 0 }, 
    { 116, 0, 1, 0, 0 }, { 101, 0, 0, 0, 39 }, 
    { 69, 0, 1, 5, 0 }, { 108, 0, 1, 0, 0 }, 
    { 105, 0, 1, 0, 0 }, { 103, 0, 0, 0, 44 }
  };

  // Matches the whole name case-insensitively (lower-case letters are folded to upper case)
  private static boolean matchFoldedName(TextBuffer buffer, short[][] table, int[] node, short[] result){
    // i counts the characters still to be matched. The walk succeeds only when the last of them is
    // matched, so the whole buffer must spell a name, not just a prefix of it.
    int i = buffer.getLength();
    if (i == 0)
      return false;
    // Reads the first character of the name at the buffer's current offset.
    char c = buffer.charAt(0);
    // Subtracting ' ' (32) maps 'a'..'z' onto 'A'..'Z', for example 'q' (113) becomes 'Q' (81).
    // Characters outside that range, including digits, are compared unchanged.
    if ((c >= 'a') && (c <= 'z'))
      c = (char)(c - ' ');
    // Each pass examines the row at node[0] and picks the next row k from one of the three jump
    // columns. The loop ends only by running out of input on a match or by reaching a zero jump.
    while (true){
        int k;
        if (c < table[node[0]][0])
        {
          // A smaller character moves forward to the sibling subtree for smaller characters.
          k = node[0] + table[node[0]][1];
        }
        else if (c == table[node[0]][0])
        {
          // The name ends exactly on this row, so the row's code column decides the result.
          if (--i == 0)
          {
            result[0] = table[node[0]][4];
            // A code column of 0 means no name ends on this row, so a consumed input that is only
            // a prefix of a name returns false. result[0] is still overwritten with 0 in that
            // case.
            return result[0] != 0;
          }
          // The match jump leads to the row for the next character of the name.
          k = node[0] + table[node[0]][2];
          // The offset is advanced only when another character remains. On return it therefore
          // points at the last character compared, not past it, and the caller's buffer is left
          // moved either way.
          buffer.offset += 1;
          c = buffer.charAt(0);
          if ((c >= 'a') && (c <= 'z'))
            c = (char)(c - ' ');
        }
        else
        {
          // A greater character jumps back toward the sibling subtree for greater characters,
          // since such rows sit earlier in the table.
          k = node[0] - table[node[0]][3];
        }
        // A jump of 0 means there is no row in that direction, so the input names nothing in the
        // table and the walk stops with false.
        if (k == node[0])
          return false;
        // node is a one-element array, so the caller can see the row the walk stopped on.
        node[0] = k;
    }
  }

  /**
   * Same walk as matchFoldedName but without case folding, so "AMP" and "amp" take different
   * paths.
   */
  private static boolean matchExactName(TextBuffer buffer, short[][] table, int[] node, short[] result){
    int i = buffer.getLength();
    if (i == 0)
      return false;
    // An empty buffer returns false before the table is touched, leaving node and result
    // unchanged.
    char c = buffer.charAt(0);
    while (true){
        int k;
        if (c < table[node[0]][0])
        {
          // For example, at the root row 368 an 'a' (97) is below 105, so k becomes 368 + 208 =
          // 576.
          k = node[0] + table[node[0]][1];
        }
        else if (c == table[node[0]][0])
        {
          // When this is the last input character, the row's code column gives the result.
          if (--i == 0)
          {
            // With input "i" alone, the root row matches and i drops to 0, but the row's code is
            // 0, so the call returns false.
            result[0] = table[node[0]][4];
            return result[0] != 0;
          }
          k = node[0] + table[node[0]][2];
          // Moving the offset is what makes the next charAt(0) return the following character of
          // the name.
          buffer.offset += 1;
          c = buffer.charAt(0);
        }
        else
        {
          // For example, at the root row an 'l' (108) is above 105, so k becomes 368 - 188 = 180.
          k = node[0] - table[node[0]][3];
        }
        // Reached whenever the chosen jump column holds 0, including a match with input left over
        // on a row whose match jump is 0.
        if (k == node[0])
          return false;
        node[0] = k;
    }
  }

  /**
   * Case-insensitive lookup in SerializerContext.FOLDED_NAME_TRIE. Returns true and writes the
   * code into code[0] only when the whole buffer matches a name; otherwise code[0] is left
   * untouched, though the buffer's offset may already have moved.
   */
  public static boolean matchNamedEntity(TextBuffer buffer, short[] code){
    // One-element arrays let matchFoldedName report both the final row and the code.
    int[] node = new int[1];
    short[] result = new short[1];
    
    // On a true return this -1 has always been replaced by a non-zero code, so it never reaches
    // code[0].
    result[0] = -1;
    // Row 105 is the start row used for the folded table, which is a separate table from
    // ENTITY_TRIE_TABLE.
    node[0] = 105;

    boolean found = matchFoldedName(buffer, SerializerContext.FOLDED_NAME_TRIE, node, result);
    if (found)
    {
      // Only a successful match copies the code, so callers can preset code[0] and rely on it when
      // false is returned.
      code[0] = result[0];
      return true;
    }
    return false;
  }

  /**
   * Case-sensitive lookup in ENTITY_TRIE_TABLE, used by decodeEntities. It writes the code into
   * code[0] only on a full match, and it moves the buffer's offset as characters match.
   */
  public static boolean matchEntityName(TextBuffer buffer, short[] code) {
    int[] node = new int[1];
    short[] result = new short[1];

    result[0] = -1;
    // Starting at the root row is required because the jumps are relative to the row they sit on;
    // any other start walks a subtree.
    node[0] = ROOT_NODE_INDEX;

    boolean found = matchExactName(buffer, ENTITY_TRIE_TABLE, node, result);
    if (found)
    {
      // The returned code is the value that codeToChar turns into a character.
      code[0] = result[0];
      return true;
    }
    return false;
  }

  /**
   * Maps a trie code to a character by reading column 0 of that row in
   * SerializerContext.ENTITY_CHAR_TABLE. A code outside that table's rows throws
   * ArrayIndexOutOfBoundsException.
   */
  static char codeToChar(short code) {
    return (char)SerializerContext.ENTITY_CHAR_TABLE[code][0];
  }

  // Walks the trie from node[0]; returns true when the input leaves the trie, false when the input is used up
  public static boolean walkEntityTrie(TextBuffer buffer, short[][] table, int[] node, short[] result){
    // Unlike the match methods, this walk can be resumed: on running out of input it leaves
    // node[0] at the next row, so a later call with more characters continues the same name.
    // result[0] then holds the code of the name spelled so far, or 0 for a prefix.
    int i = buffer.getLength();
    if (i == 0)
      return false;
    // An empty buffer returns false without touching node or result, so it is read as "input used
    // up".
    char c = buffer.charAt(0);
    while (true){
        int k;
        if (c < table[node[0]][0])
        {
          k = node[0] + table[node[0]][1];
        }
        else if (c == table[node[0]][0])
        {
          // The child row is computed before the end-of-input check so that node[0] can be set to
          // it when the input runs out.
          k = node[0] + table[node[0]][2];
          if (--i == 0)
          {
            // This code is 0 when the characters so far are only a prefix of a name, so callers
            // must check result[0] as well as the false return.
            result[0] = table[node[0]][4];
            // For example, matching a final 'i' at the root row stores code 0 and sets node[0] to
            // 368 + 24 = 392, ready for the next character.
            node[0] = k;
            return false;
          }
          buffer.offset += 1;
          c = buffer.charAt(0);
        }
        else {
          k = node[0] - table[node[0]][3];
        }
        // A zero jump means the input cannot continue any name in the table.
        if (k == node[0])
        {
          // result[0] is cleared so that a stale code from an earlier call is not taken as a
          // match.
          result[0] = 0;
          return true;
        }
        node[0] = k;
    }
  }

  /**
   * Resumable walk like walkEntityTrie, but lower-case letters are folded to upper case first, as
   * in matchFoldedName, so it suits tables whose rows hold upper-case characters.
   */
  public static boolean walkEntityTrieFolded(TextBuffer buffer, short[][] table, int[] node, short[] result){
    int i = buffer.getLength();
    if (i == 0)
      return false;
    char c = buffer.charAt(0);
    // Folding by 32 maps 'a' (97) to 'A' (65).
    if ((c >= 'a') && (c <= 'z'))
      c = (char)(c - ' ');
    while (true){
        int k;
        if (c < table[node[0]][0])
        {
          k = node[0] + table[node[0]][1];
        }
        else if (c == table[node[0]][0])
        {
          // The child is taken before the end-of-input test so that node[0] can be left on it for
          // a resumed call.
          k = node[0] + table[node[0]][2];
          if (--i == 0)
          {
            // As in walkEntityTrie, a 0 here marks a prefix rather than a complete name.
            result[0] = table[node[0]][4];
            node[0] = k;
            return false;
          }
          buffer.offset += 1;
          c = buffer.charAt(0);
          // Each new character is folded too, so mixed-case input walks the same path as
          // upper-case input.
          if ((c >= 'a') && (c <= 'z'))
            c = (char)(c - ' ');
        }
        else {
          k = node[0] - table[node[0]][3];
        }
        if (k == node[0])
        {
          // Leaving the trie always reports code 0.
          result[0] = 0;
          return true;
        }
        node[0] = k;
    }
  }

  /**
   * Same lookup as codeToChar, but it takes an int index.
   */
  public static char indexToChar(int index)
  {
    return (char)SerializerContext.ENTITY_CHAR_TABLE[index][0];
  }

  // Binary search in the character table; returns 0 when the character is not there
  public static int charToIndex(int ch)
  {
    // Binary search over column 0 of SerializerContext.ENTITY_CHAR_TABLE, which must be sorted in
    // ascending order for the search to find a character.
    int i = 0;
    // 252 is the last row searched, and the bound is inclusive: j = k - 1 below keeps it
    // inclusive.
    int j = 252;
    // The loop ends when the range shrinks to one row (i == j) or becomes empty (j < i). The row i
    // is then checked after the loop.
    while (j > i){
        // For the first pass, i = 0 and j = 252 give k = 126.
        int k = (i + j) / 2;
        int m = SerializerContext.ENTITY_CHAR_TABLE[k][0] - ch;
        // m is negative when row k holds a smaller character, so the search continues above k.
        if (m < 0)
        {
          i = k + 1;
        }
        else
        {
          // In this branch m is at least 0, so this test is true only for an exact match.
          if (m <= 0)
            return k;
          // Row k holds a larger character, so the search continues below k.
          j = k - 1;
        }
    }

    // This covers a range narrowed to one row that the loop never compared. A character absent
    // from the table yields 0.
    return SerializerContext.ENTITY_CHAR_TABLE[i][0] - ch == 0 ? i : 0;
  }

  /**
   * Replaces character references in text. text must not be null, because indexOf would throw
   * NullPointerException.
   */
  public static String decodeEntities(String text) {
    // Without any '&' the same String object is returned, with nothing copied.
    if (text.indexOf('&') == -1)
    {
      return text;
    }

    // decoded is rebuilt after each replacement, so indexes found later refer to the current
    // string, not to text.
    String decoded = text;
    // After each replacement, i++ steps past the character just written. So "&amp;lt;" becomes
    // "&lt;" and is not decoded a second time. When a reference is skipped or not found, i++ only
    // moves past its '&', and scanning goes on inside it.
    for (int i = 0; (i = decoded.indexOf('&', i)) >= 0; i++) {
      // end is the first ';' after this '&', which delimits the reference.
      int end = decoded.indexOf(';', i);
      // If no ';' follows this '&', none follows any later '&' either, so returning here leaves no
      // decodable reference behind.
      if (end < 0)
      {
        // This case is logged at debug level, and the rest of the string is returned unchanged.
        Logger2.log(Logger2.LEVEL_DEBUG, new StringBuffer().append("Strange, end =").append(end).append("; begin=").append(i).toString());
        return decoded;
      }

      // end - i counts '&' plus the name, so the body between '&' and ';' may be at most 8
      // characters. For example "&hellip;" gives 7 and is decoded; anything longer is logged and
      // left as it is.
      if (end - i > 9)
      {
        // An over-long reference is logged at error level and left in place, and the scan resumes
        // one character after its '&'.
        Logger2.log(Logger2.LEVEL_ERROR, new StringBuffer().append("Strange, end =").append(end).append("; begin=").append(i).toString());
      }
      else
      {
        // i + 1 is at most end, because end is a ';' found after i, so this read stays inside the
        // string. For "&;" it reads the ';' itself and goes to the name branch with an empty name.
        if (decoded.charAt(i + 1) == '#') {
          // value stays 0 when no digit is read, for example in "&#z;", so such a reference is
          // replaced by the character 0.
          int value = 0;

          // pos always points one past the character being tested, which is why the loops below
          // check pos <= end.
          int pos = i + 2;
          char ch = decoded.charAt(pos);
          pos++;

          // Both 'x' and 'X' select hexadecimal.
          if ((ch == 'x') || (ch == 'X'))
          {
            // The first hex digit sits right after the 'x'.
            char hexChar = decoded.charAt(pos);
            pos++;
            // ';' (59) lies between '9' and 'A', so it ends the hex digits through the break
            // below. For example "&#x41;" gives 0x41 = 65.
            while ((pos <= end) && (hexChar >= '0')) {
              int digit;
              if (hexChar <= '9') {
                digit = hexChar - '0';
              } else if (hexChar < 'A') {
                break;
              } else if (hexChar <= 'Z') {
                // Upper-case letters give 'A' (65) as 10, 'B' as 11, and so on.
                digit = hexChar - 65 + 10;
              } else if ((hexChar < 'a') || (hexChar > 'z')) {
                break;
              } else {
                // Lower-case letters give 'a' (97) as 10, 'f' as 15.
                digit = hexChar - 97 + 10;
              }

              // Shifting left by 4 multiplies by 16 before the new digit is added, for example 4 *
              // 16 + 1 = 65.
              value = (value << 4) + digit;
              hexChar = decoded.charAt(pos);
              pos++;
            }
          } else {
            // Decimal digits stop at ';' because it is above '9'. For example "&#65;" gives 6,
            // then 6*10+5 = 65.
            while ((pos <= end) && (ch >= '0') && (ch <= '9')) {
              // 48 is '0', so each step appends one decimal digit.
              value = value * 10 + (ch - 48);
              ch = decoded.charAt(pos);
              pos++;
            }
          }
          // The cast keeps only the low 16 bits of value. The whole reference, from '&' through
          // ';', is replaced by one character, leaving i on that new character.
          decoded = new StringBuffer().append(decoded.substring(0, i)).append((char)value).append(decoded.substring(end + 1, decoded.length())).toString();
        } else {
          // The name is the text strictly between '&' and ';', for example "amp" in "&amp;". It is
          // matched case-sensitively against ENTITY_TRIE_TABLE.
          TextBuffer name = new TextBuffer(decoded, i + 1, end - i - 1);
          short[] code = new short[1];
          // A failed match leaves code[0] unset, but it is only read when found is true.
          boolean found = matchEntityName(name, code);
          if (found) {
            // The code from the trie picks the row of ENTITY_CHAR_TABLE whose column 0 is the
            // replacement character.
            char c = codeToChar(code[0]);

            // The named reference is replaced by one character, the same way as the numeric case.
            decoded = new StringBuffer().append(decoded.substring(0, i)).append(c).append(decoded.substring(end + 1, decoded.length())).toString();
          }
          else
          {
            // An unknown name is logged at warning level and kept as written, and the scan moves
            // past its '&'.
            Logger2.log(Logger2.LEVEL_WARN, "Strange: not found");
          }
        }
      }
    }
    // Reached when no '&' is left after the last position scanned.
    return decoded;
  }

  /**
   * Escapes text for HTML output. Every character other than the four handled below passes
   * through, including the apostrophe.
   */
  public static String encodeEntities(String text){
    // A null input is logged at error level and returned as null instead of throwing.
    if (text == null)
    {
      Logger2.log(Logger2.LEVEL_ERROR, "html_entities_encode with a null message");
      return null;
    }

    // Output is built in one buffer, so each input character is visited once.
    StringBuffer out = new StringBuffer();

    // The loop works on UTF-16 units, so a surrogate pair is copied as its two chars unchanged.
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Only these four characters are escaped, and all others are copied unchanged. For example
      // "a<b" becomes "a&lt;b" and "&" becomes "&amp;".
      if ((c == '"') || (c == '<') || (c == '>') || (c == '&'))
      {
        // The '&' opener is written once for all four cases, and only the name differs below.
        out.append("&");
        // There is no default branch because only the four characters tested above can reach this
        // switch.
        switch (c)
        {
        case '>':
          out.append("gt");
          break;
        case '<':
          out.append("lt");
          break;
        case '&':
          out.append("amp");
          break;
        // As the last case it needs no break.
        case '"':
          out.append("quot");
        }

        // The ';' closer completes forms such as "&quot;".
        out.append(";");
      } else {
        // Any other character is copied as it is.
        out.append(c);
      }
    }
    // The result is always a new String, even when nothing was escaped.
    return out.toString();
  }
}
