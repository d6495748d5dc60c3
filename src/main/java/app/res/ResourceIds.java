/*
 * Holds read-only tables of integers in two shapes: int fields named attr_ whose values all lie
 * between 0 and 73, and int arrays named styleable_ whose elements fall into two numeric bands,
 * one from 16842752 to 16844359 and one from 2130968578 to 2130969945. There are no methods, so
 * callers only read fields, and the only ordering involved is the class initialization the JVM
 * runs itself. The attr_ fields are compile-time constants that javac copies into every class
 * reading them, while the arrays are built once when the class initializes and the same instances
 * are handed to every reader. No field refers to another, and the class itself ties no attr_ value
 * to any array.
 */
package app.res;

/**
 * Declared abstract with no constructor written, so new ResourceIds() does not compile, though a
 * subclass still gets the implicit constructor. Every member is static, so fields are read through
 * the class name and no instance is required.
 */
public abstract class ResourceIds {
	/**
	 * Each attr_ field is a static final int with a literal initializer, which makes it a constant
	 * variable. javac copies the value into every class that reads it, so changing a value here
	 * has no effect on already compiled readers until they are recompiled too. Reading one of
	 * these fields also does not by itself trigger initialization of this class.
	 */
	public static final int attr_A0=12;
	public static final int attr_A1=35;
	public static final int attr_A3=2;
	/**
	 * Zero is held by many names, for example attr_A5, attr_B6, attr_C4, attr_E2, attr_G and
	 * attr_H2. Comparing a value with == therefore cannot tell which name it came from, and two
	 * such names used as case labels in one switch fail to compile as duplicate labels.
	 */
	public static final int attr_A5=0;
	public static final int attr_A7=6;
	public static final int attr_A8=14;
	/**
	 * Names ending in the same digit do not form one sequence. attr_z9=67 is continued by
	 * attr_A9=68 through attr_F9=73, while attr_H9, attr_I9 and attr_J9 restart at 0, 1 and 2, and
	 * attr_M9 through attr_T9 run again from 0 to 7. Look a value up by its exact name rather than
	 * deriving it from a neighbouring name.
	 */
	public static final int attr_A9=68;
	public static final int attr_B0=13;
	public static final int attr_B1=36;
	public static final int attr_B3=3;
	public static final int attr_B5=1;
	public static final int attr_B6=0;
	public static final int attr_B7=7;
	public static final int attr_B8=15;
	public static final int attr_B9=69;
	public static final int attr_C0=14;
	public static final int attr_C1=37;
	public static final int attr_C3=4;
	public static final int attr_C4=0;
	public static final int attr_C5=2;
	/**
	 * attr_C5 and attr_C6 both hold 2, and the 5 and 6 names keep equal values letter by letter up
	 * to attr_P5 and attr_P6, which both hold 15. From attr_Q6 onward only the 6 names continue,
	 * reaching 24 at attr_Y6, while attr_A5 and attr_B5 hold 0 and 1 with no matching 6 names.
	 */
	public static final int attr_C6=2;
	public static final int attr_C7=8;
	public static final int attr_C8=16;
	public static final int attr_C9=70;
	public static final int attr_D0=15;
	/**
	 * The run attr_A1=35, attr_B1=36, attr_C1=37 jumps to attr_D1=39, so no name in this run holds
	 * 38. Consecutive letters therefore do not promise consecutive values.
	 */
	public static final int attr_D1=39;
	public static final int attr_D3=5;
	public static final int attr_D4=1;
	public static final int attr_D5=3;
	public static final int attr_D6=3;
	public static final int attr_D7=9;
	public static final int attr_D8=17;
	public static final int attr_D9=71;
	public static final int attr_E0=16;
	public static final int attr_E1=40;
	public static final int attr_E2=0;
	public static final int attr_E3=6;
	public static final int attr_E4=2;
	public static final int attr_E5=4;
	public static final int attr_E6=4;
	public static final int attr_E7=10;
	public static final int attr_E8=18;
	public static final int attr_E9=72;
	public static final int attr_F0=17;
	public static final int attr_F1=41;
	public static final int attr_F2=1;
	public static final int attr_F4=3;
	public static final int attr_F5=5;
	public static final int attr_F6=5;
	public static final int attr_F7=11;
	public static final int attr_F8=19;
	public static final int attr_F9=73;
	/**
	 * The single-letter names attr_G through attr_Z hold 0 through 19 with no gaps. This is one
	 * more run that reuses values already held by digit-suffixed names, such as attr_G and attr_A5
	 * both being 0.
	 */
	public static final int attr_G=0;
	public static final int attr_G0=18;
	public static final int attr_G3=0;
	public static final int attr_G4=4;
	public static final int attr_G5=6;
	public static final int attr_G6=6;
	public static final int attr_G7=12;
	public static final int attr_G8=20;
	public static final int attr_H=1;
	public static final int attr_H0=19;
	public static final int attr_H2=0;
	public static final int attr_H3=1;
	public static final int attr_H4=6;
	public static final int attr_H5=7;
	public static final int attr_H6=7;
	public static final int attr_H7=13;
	public static final int attr_H8=21;
	public static final int attr_H9=0;
	public static final int attr_I=2;
	public static final int attr_I0=20;
	public static final int attr_I2=1;
	public static final int attr_I3=2;
	public static final int attr_I4=7;
	public static final int attr_I5=8;
	public static final int attr_I6=8;
	public static final int attr_I7=14;
	public static final int attr_I8=22;
	public static final int attr_I9=1;
	public static final int attr_J=3;
	public static final int attr_J0=21;
	public static final int attr_J1=0;
	public static final int attr_J2=2;
	public static final int attr_J3=3;
	public static final int attr_J4=8;
	public static final int attr_J5=9;
	public static final int attr_J6=9;
	public static final int attr_J7=15;
	public static final int attr_J8=23;
	public static final int attr_J9=2;
	public static final int attr_K=4;
	/**
	 * attr_K0 is 23 although attr_J0 is 21, so this run skips 22. attr_d0, in a separate lowercase
	 * run, also holds 23, another case of equal values under unrelated names.
	 */
	public static final int attr_K0=23;
	public static final int attr_K1=1;
	public static final int attr_K2=3;
	public static final int attr_K3=4;
	public static final int attr_K4=9;
	public static final int attr_K5=10;
	public static final int attr_K6=10;
	public static final int attr_K7=16;
	public static final int attr_K8=24;
	public static final int attr_L=5;
	public static final int attr_L2=4;
	public static final int attr_L3=5;
	public static final int attr_L4=10;
	public static final int attr_L5=11;
	public static final int attr_L6=11;
	public static final int attr_L7=17;
	public static final int attr_L8=25;
	public static final int attr_M=6;
	public static final int attr_M1=0;
	public static final int attr_M2=5;
	public static final int attr_M3=6;
	public static final int attr_M5=12;
	public static final int attr_M6=12;
	public static final int attr_M7=18;
	public static final int attr_M8=26;
	public static final int attr_M9=0;
	public static final int attr_N=7;
	public static final int attr_N1=1;
	public static final int attr_N2=6;
	public static final int attr_N3=7;
	public static final int attr_N5=13;
	public static final int attr_N6=13;
	public static final int attr_N7=19;
	public static final int attr_N8=27;
	public static final int attr_N9=1;
	public static final int attr_O=8;
	public static final int attr_O1=2;
	public static final int attr_O2=7;
	public static final int attr_O3=8;
	public static final int attr_O5=14;
	public static final int attr_O6=14;
	public static final int attr_O7=20;
	public static final int attr_O8=28;
	public static final int attr_O9=2;
	public static final int attr_P=9;
	public static final int attr_P0=0;
	public static final int attr_P2=8;
	public static final int attr_P3=9;
	public static final int attr_P4=0;
	public static final int attr_P5=15;
	public static final int attr_P6=15;
	public static final int attr_P7=21;
	public static final int attr_P8=29;
	public static final int attr_P9=3;
	public static final int attr_Q=10;
	/**
	 * attr_M1 to attr_O1 hold 0 to 2, and attr_Q1 restarts at 0 and reaches 9 at attr_Z1. attr_a1
	 * holds 9 as well, and its own run climbs to attr_z1=34 and carries on through attr_A1=35.
	 */
	public static final int attr_Q1=0;
	public static final int attr_Q2=9;
	public static final int attr_Q3=10;
	public static final int attr_Q4=1;
	public static final int attr_Q6=16;
	public static final int attr_Q7=22;
	public static final int attr_Q8=30;
	public static final int attr_Q9=4;
	public static final int attr_R=11;
	public static final int attr_R1=1;
	public static final int attr_R2=10;
	public static final int attr_R3=11;
	public static final int attr_R6=17;
	public static final int attr_R7=23;
	public static final int attr_R8=31;
	public static final int attr_R9=5;
	public static final int attr_S=12;
	public static final int attr_S0=0;
	public static final int attr_S1=2;
	public static final int attr_S2=11;
	public static final int attr_S3=12;
	public static final int attr_S4=0;
	public static final int attr_S6=18;
	public static final int attr_S7=24;
	public static final int attr_S8=32;
	public static final int attr_S9=6;
	public static final int attr_T=13;
	public static final int attr_T0=1;
	public static final int attr_T1=3;
	public static final int attr_T2=12;
	public static final int attr_T3=13;
	public static final int attr_T4=1;
	public static final int attr_T6=19;
	public static final int attr_T7=25;
	public static final int attr_T8=33;
	public static final int attr_T9=7;
	public static final int attr_U=14;
	/**
	 * attr_T0=1 is followed by attr_U0=3, so the run from attr_S0=0 skips 2 before climbing to
	 * attr_Z0=8. Separately, the lowercase run from attr_o0=0 reaches attr_z0=11 and is continued
	 * by attr_A0=12.
	 */
	public static final int attr_U0=3;
	public static final int attr_U1=4;
	/**
	 * attr_U2 is 15 right after attr_T2=12, so the run from attr_H2=0 has no names for 13 or 14.
	 * attr_d2 and attr_e2 hold 13 and 14 in a separate run that starts at attr_a2=10.
	 */
	public static final int attr_U2=15;
	public static final int attr_U3=14;
	public static final int attr_U6=20;
	public static final int attr_U7=26;
	public static final int attr_U8=34;
	public static final int attr_V=15;
	public static final int attr_V0=4;
	public static final int attr_V1=5;
	public static final int attr_V2=16;
	public static final int attr_V3=15;
	public static final int attr_V6=21;
	public static final int attr_V8=35;
	public static final int attr_W=16;
	public static final int attr_W0=5;
	public static final int attr_W1=6;
	public static final int attr_W3=16;
	public static final int attr_W4=0;
	public static final int attr_W6=22;
	/**
	 * attr_W7 restarts at 0 after attr_U7=26. attr_U7 closes the run begun at attr_u7=0 and
	 * carried on by attr_A7=6. attr_W7 to attr_Z7 then hold 0 to 3, the same values that attr_u7
	 * to attr_x7 hold.
	 */
	public static final int attr_W7=0;
	public static final int attr_W8=36;
	public static final int attr_X=17;
	public static final int attr_X0=6;
	public static final int attr_X1=7;
	public static final int attr_X2=0;
	/**
	 * attr_X3 is 19 while attr_W3 is 16, so the run starting at attr_G3=0 has no names for 17 or
	 * 18. attr_A3 to attr_E3, holding 2 to 6, instead continue the run begun by attr_y3=0 and
	 * attr_z3=1.
	 */
	public static final int attr_X3=19;
	public static final int attr_X4=1;
	public static final int attr_X6=23;
	public static final int attr_X7=1;
	public static final int attr_X8=37;
	public static final int attr_Y=18;
	public static final int attr_Y0=7;
	public static final int attr_Y1=8;
	public static final int attr_Y3=20;
	public static final int attr_Y4=2;
	public static final int attr_Y5=0;
	public static final int attr_Y6=24;
	public static final int attr_Y7=2;
	public static final int attr_Y8=38;
	public static final int attr_Z=19;
	public static final int attr_Z0=8;
	public static final int attr_Z1=9;
	public static final int attr_Z3=21;
	public static final int attr_Z7=3;
	public static final int attr_Z8=39;
	/**
	 * attr_a0=20 matches attr_I0, and attr_b0=21 matches attr_J0. The lowercase run continues from
	 * here to attr_g0=26 independently of the uppercase run.
	 */
	public static final int attr_a0=20;
	public static final int attr_a1=9;
	public static final int attr_a2=10;
	public static final int attr_a5=0;
	public static final int attr_a8=4;
	public static final int attr_a9=40;
	public static final int attr_b0=21;
	public static final int attr_b1=10;
	public static final int attr_b2=11;
	public static final int attr_b4=0;
	public static final int attr_b5=1;
	public static final int attr_b7=0;
	public static final int attr_b8=5;
	public static final int attr_b9=41;
	public static final int attr_c0=22;
	public static final int attr_c1=11;
	public static final int attr_c2=12;
	public static final int attr_c3=0;
	public static final int attr_c4=1;
	public static final int attr_c5=2;
	public static final int attr_c6=0;
	public static final int attr_c7=1;
	public static final int attr_c8=6;
	public static final int attr_c9=42;
	public static final int attr_d0=23;
	public static final int attr_d1=12;
	public static final int attr_d2=13;
	public static final int attr_d3=1;
	public static final int attr_d4=2;
	public static final int attr_d7=2;
	public static final int attr_d8=7;
	public static final int attr_d9=43;
	public static final int attr_e0=24;
	public static final int attr_e1=13;
	public static final int attr_e2=14;
	public static final int attr_e3=2;
	public static final int attr_e4=3;
	public static final int attr_e7=3;
	public static final int attr_e8=8;
	public static final int attr_e9=44;
	public static final int attr_f0=25;
	public static final int attr_f1=14;
	public static final int attr_f2=15;
	public static final int attr_f5=0;
	public static final int attr_f6=0;
	public static final int attr_f7=4;
	public static final int attr_f8=9;
	public static final int attr_f9=45;
	public static final int attr_g0=26;
	public static final int attr_g1=15;
	public static final int attr_g2=16;
	public static final int attr_g4=1;
	public static final int attr_g5=1;
	public static final int attr_g7=5;
	public static final int attr_g8=10;
	public static final int attr_g9=46;
	public static final int attr_h1=16;
	public static final int attr_h2=17;
	public static final int attr_h4=2;
	public static final int attr_h5=2;
	public static final int attr_h7=6;
	/**
	 * attr_h8 is 12 after attr_g8=10, and attr_i8 is 14, so the run from attr_a8=4 leaves out 11
	 * and 13.
	 */
	public static final int attr_h8=12;
	public static final int attr_h9=47;
	public static final int attr_i1=17;
	public static final int attr_i2=18;
	public static final int attr_i4=3;
	public static final int attr_i5=3;
	public static final int attr_i7=7;
	public static final int attr_i8=14;
	public static final int attr_i9=48;
	public static final int attr_j1=18;
	public static final int attr_j2=19;
	public static final int attr_j4=4;
	public static final int attr_j5=4;
	public static final int attr_j6=0;
	public static final int attr_j7=8;
	public static final int attr_j9=49;
	public static final int attr_k0=0;
	public static final int attr_k1=19;
	public static final int attr_k2=20;
	public static final int attr_k4=5;
	public static final int attr_k6=1;
	public static final int attr_k7=9;
	public static final int attr_k8=0;
	public static final int attr_k9=50;
	public static final int attr_l=0;
	public static final int attr_l0=1;
	public static final int attr_l1=20;
	public static final int attr_l2=21;
	public static final int attr_l4=7;
	public static final int attr_l6=2;
	public static final int attr_l9=51;
	public static final int attr_m=1;
	public static final int attr_m0=2;
	public static final int attr_m1=21;
	public static final int attr_m2=22;
	public static final int attr_m4=8;
	public static final int attr_m6=3;
	public static final int attr_m8=0;
	public static final int attr_m9=52;
	public static final int attr_n=2;
	public static final int attr_n1=22;
	public static final int attr_n2=23;
	public static final int attr_n4=9;
	public static final int attr_n6=4;
	public static final int attr_n8=1;
	public static final int attr_n9=53;
	public static final int attr_o=3;
	public static final int attr_o0=0;
	public static final int attr_o1=23;
	public static final int attr_o4=10;
	public static final int attr_o6=5;
	public static final int attr_o8=2;
	public static final int attr_o9=54;
	public static final int attr_p=4;
	public static final int attr_p0=1;
	public static final int attr_p1=24;
	public static final int attr_p2=0;
	public static final int attr_p6=6;
	public static final int attr_p8=3;
	public static final int attr_p9=55;
	public static final int attr_q=5;
	public static final int attr_q0=2;
	public static final int attr_q1=25;
	public static final int attr_q2=1;
	public static final int attr_q4=0;
	public static final int attr_q6=7;
	public static final int attr_q8=4;
	public static final int attr_q9=56;
	public static final int attr_r=6;
	public static final int attr_r0=3;
	public static final int attr_r1=26;
	public static final int attr_r4=1;
	public static final int attr_r6=8;
	public static final int attr_r8=5;
	public static final int attr_r9=57;
	public static final int attr_s=7;
	public static final int attr_s0=4;
	public static final int attr_s1=27;
	public static final int attr_s4=2;
	public static final int attr_s6=9;
	public static final int attr_s8=6;
	public static final int attr_s9=58;
	public static final int attr_t=8;
	public static final int attr_t0=5;
	public static final int attr_t1=28;
	public static final int attr_t4=3;
	public static final int attr_t8=7;
	public static final int attr_t9=59;
	public static final int attr_u0=6;
	public static final int attr_u1=29;
	public static final int attr_u4=4;
	public static final int attr_u5=0;
	public static final int attr_u7=0;
	public static final int attr_u8=8;
	public static final int attr_u9=60;
	public static final int attr_v0=7;
	public static final int attr_v1=30;
	public static final int attr_v4=5;
	public static final int attr_v5=1;
	public static final int attr_v6=2;
	public static final int attr_v7=1;
	public static final int attr_v8=9;
	public static final int attr_v9=61;
	public static final int attr_w=0;
	public static final int attr_w0=8;
	public static final int attr_w1=31;
	public static final int attr_w4=6;
	public static final int attr_w5=2;
	public static final int attr_w6=3;
	public static final int attr_w7=2;
	public static final int attr_w8=10;
	/**
	 * attr_w9 is 64 right after attr_v9=61, so the run from attr_a9=40 has no names for 62 and 63.
	 * It then continues through attr_z9 and attr_A9 up to attr_F9=73, the largest attr_ value.
	 */
	public static final int attr_w9=64;
	public static final int attr_x=1;
	public static final int attr_x0=9;
	public static final int attr_x1=32;
	public static final int attr_x4=7;
	public static final int attr_x5=3;
	public static final int attr_x6=4;
	public static final int attr_x7=3;
	public static final int attr_x8=11;
	public static final int attr_x9=65;
	public static final int attr_y=2;
	public static final int attr_y0=10;
	public static final int attr_y1=33;
	public static final int attr_y3=0;
	public static final int attr_y4=8;
	public static final int attr_y5=4;
	public static final int attr_y6=5;
	public static final int attr_y7=4;
	public static final int attr_y8=12;
	public static final int attr_y9=66;
	public static final int attr_z0=11;
	public static final int attr_z1=34;
	public static final int attr_z3=1;
	public static final int attr_z4=9;
	public static final int attr_z6=6;
	public static final int attr_z7=5;
	public static final int attr_z8=13;
	public static final int attr_z9=67;
	/**
	 * Each styleable_ field is a static final array, and final fixes only the reference. The same
	 * array object, including any element later written into it, is therefore seen by every
	 * reader. Unlike the attr_ fields these are not constant variables, so the first read of any
	 * of them initializes the class, which builds every array at once. Values here ascend. Several
	 * are shared with styleable_K9 at other positions: 2130968910 is element 3 here and element 5
	 * there.
	 */
	public static final int[] styleable_a={ 2130968654, 2130968662, 2130968663, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968957, 2130968984, 2130968985, 2130969019, 2130969150, 2130969158, 2130969164, 2130969165, 2130969169, 2130969190, 2130969215, 2130969344, 2130969478, 2130969533, 2130969555, 2130969556, 2130969706, 2130969710, 2130969854, 2130969868 };
	/**
	 * A one-element array whose only value, 16842931, is also element 0 of styleable_s3,
	 * styleable_y2 and styleable_R5. A position is meaningful only for the array it was taken
	 * from.
	 */
	public static final int[] styleable_b={ 16842931 };
	public static final int[] styleable_c={ 16843071 };
	/**
	 * Empty array with length 0. A for-each loop over it runs no iterations, and reading index 0
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] styleable_d={ };
	public static final int[] styleable_e={ 2130968654, 2130968662, 2130968824, 2130969150, 2130969710, 2130969868 };
	public static final int[] styleable_f={ 2130969050, 2130969196 };
	public static final int[] styleable_g={ 16842994, 2130968732, 2130968735, 2130969333, 2130969334, 2130969474, 2130969638, 2130969646 };
	/**
	 * Holds the same six values, in the same order, as styleable_n7, but each initializer creates
	 * its own array. The two compare unequal with == and equal with java.util.Arrays.equals, and a
	 * write to one leaves the other unchanged.
	 */
	public static final int[] styleable_h={ 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
	/**
	 * 16843161 is element 1 here but element 0 of styleable_j and of styleable_o7.
	 */
	public static final int[] styleable_i={ 16842960, 16843161 };
	public static final int[] styleable_j={ 16843161, 16843849, 16843850, 16843851 };
	public static final int[] styleable_k={ 16842964, 16843919, 16844096, 2130969019, 2130969051, 2130969322, 2130969323, 2130969324, 2130969696 };
	public static final int[] styleable_u={ 2130969687, 2130969688, 2130969692, 2130969693 };
	public static final int[] styleable_v={ 2130969318, 2130969319, 2130969320 };
	/**
	 * A second empty array. It is a different object from styleable_d, so the two are not == even
	 * though both have length 0.
	 */
	public static final int[] styleable_z={ };
	public static final int[] styleable_A={ 16843033, 2130969676, 2130969851, 2130969852 };
	public static final int[] styleable_B={ 16843074, 2130969844, 2130969845, 2130969846 };
	public static final int[] styleable_C={ 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
	/**
	 * 22 elements, indices 0 to 21, ascending. The values 2130969127, 2130969136, 2130969760 and
	 * 2130969817 also close styleable_V7. There, 2130969760 sits at index 14 rather than index 20
	 * as here.
	 */
	public static final int[] styleable_D={ 16842804, 2130968647, 2130968648, 2130968649, 2130968650, 2130968651, 2130968997, 2130968998, 2130968999, 2130969000, 2130969002, 2130969003, 2130969004, 2130969005, 2130969023, 2130969091, 2130969127, 2130969136, 2130969247, 2130969326, 2130969760, 2130969817 };
	/**
	 * Ascending. Two values from the lower band, 16842839 and 16842926, come first, and every
	 * later value is from the upper band.
	 */
	public static final int[] styleable_E={ 16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968616, 2130968620, 2130968621, 2130968622, 2130968623, 2130968645, 2130968705, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968737, 2130968738, 2130968766, 2130968777, 2130968837, 2130968838, 2130968839, 2130968841, 2130968842, 2130968843, 2130968844, 2130968870, 2130968872, 2130968894, 2130968925, 2130968975, 2130968980, 2130968981, 2130968987, 2130968992, 2130969010, 2130969011, 2130969015, 2130969016, 2130969018, 2130969164, 2130969184, 2130969329, 2130969330, 2130969331, 2130969332, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969508, 2130969509, 2130969510, 2130969532, 2130969534, 2130969563, 2130969565, 2130969566, 2130969567, 2130969602, 2130969608, 2130969610, 2130969611, 2130969663, 2130969664, 2130969722, 2130969783, 2130969785, 2130969786, 2130969787, 2130969789, 2130969790, 2130969791, 2130969792, 2130969803, 2130969805, 2130969871, 2130969872, 2130969875, 2130969876, 2130969914, 2130969929, 2130969930, 2130969931, 2130969932, 2130969933, 2130969934, 2130969935, 2130969936, 2130969937, 2130969938 };
	public static final int[] styleable_F={ 2130968643, 2130968656, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130969166, 2130969167, 2130969246, 2130969402, 2130969406, 2130969485, 2130969487, 2130969912, 2130969913 };
	public static final int[] styleable_h0={ 16843065, 2130969155, 2130969191, 2130969418, 2130969630, 2130969632, 2130969884, 2130969887, 2130969892 };
	public static final int[] styleable_i0={ 2130968618, 2130968664, 2130969019, 2130969069, 2130969070, 2130969071, 2130969072, 2130969074, 2130969075, 2130969076, 2130969159, 2130969413, 2130969477, 2130969500, 2130969502, 2130969503, 2130969577 };
	public static final int[] styleable_j0={ 16843072, 2130968900, 2130969209, 2130969616, 2130969624 };
	public static final int[] styleable_n0={ 16843039, 16843040, 16843840, 2130968664, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968697, 2130968698, 2130968699, 2130968700, 2130969144, 2130969349, 2130969350, 2130969351, 2130969500, 2130969502, 2130969503, 2130969507, 2130969616, 2130969624, 2130969629 };
	public static final int[] styleable_L0={ 2130968627 };
	public static final int[] styleable_M0={ 2130969562, 2130969627 };
	/**
	 * Holds 2130968916, 2130968917, 2130968919, 2130968920 and 2130968922 but not 2130968918 or
	 * 2130968921, which styleable_t6 includes. 2130968916 is element 8 here and element 0 of
	 * styleable_t6.
	 */
	public static final int[] styleable_N0={ 16843071, 16843072, 2130968741, 2130968742, 2130968743, 2130968745, 2130968746, 2130968747, 2130968916, 2130968917, 2130968919, 2130968920, 2130968922 };
	public static final int[] styleable_O0={ 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759 };
	public static final int[] styleable_Q0={ 16843016, 2130968763, 2130968764, 2130968765 };
	public static final int[] styleable_R0={ 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968769, 2130968770, 2130968774, 2130968775, 2130968778, 2130968779, 2130968780, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968793, 2130968794, 2130968795, 2130968797, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130969037, 2130969156, 2130969171, 2130969176, 2130969579, 2130969616, 2130969624, 2130969634, 2130969807, 2130969822 };
	public static final int[] styleable_G1={ 2130968768, 2130968789, 2130968790, 2130968791, 2130969612, 2130969647, 2130969649 };
	public static final int[] styleable_H1={ 2130969192, 2130969194, 2130969195 };
	public static final int[] styleable_I1={ 2130968813, 2130968816 };
	public static final int[] styleable_L1={ 2130968814, 2130969380, 2130969613 };
	public static final int[] styleable_P1={ 2130968828, 2130968829, 2130968830, 2130968923, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969068, 2130969138, 2130969405, 2130969586, 2130969588, 2130969697, 2130969854, 2130969856, 2130969857, 2130969864, 2130969867, 2130969870 };
	public static final int[] styleable_o2={ 2130969256, 2130969257 };
	public static final int[] styleable_r2={ 16843173, 16843551, 16844359, 2130968628, 2130969239 };
	public static final int[] styleable_s2={ 16843015, 2130968729, 2130968739, 2130968740 };
	public static final int[] styleable_t2={ 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968632, 2130968635, 2130968685, 2130968686, 2130968687, 2130968761, 2130968905, 2130968906, 2130968996, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969146, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969316, 2130969321, 2130969468, 2130969469, 2130969516, 2130969524, 2130969530, 2130969557, 2130969558, 2130969559, 2130969895, 2130969897, 2130969899, 2130969919 };
	/**
	 * Like styleable_t2 this begins with 16842948, but it interleaves further lower-band values
	 * from 16842965 to 16842969. Index 1 therefore holds 16842965 here and 16842960 in
	 * styleable_t2.
	 */
	public static final int[] styleable_u2={ 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968685, 2130968686, 2130968687, 2130968761, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968902, 2130968905, 2130968906, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969146, 2130969250, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969316, 2130969317, 2130969321 };
	public static final int[] styleable_v2={ 2130968908, 2130969529 };
	/**
	 * Compared with styleable_t2, this array adds 16843189, 16843190, 2130968901 and 2130968974.
	 * It also leaves out values such as 2130969276 and 2130969299 from the long shared block
	 * starting at 2130969258, so shared values sit at different indices in the two arrays.
	 */
	public static final int[] styleable_w2={ 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968632, 2130968635, 2130968685, 2130968686, 2130968687, 2130968761, 2130968901, 2130968905, 2130968906, 2130968974, 2130968996, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969146, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969300, 2130969301, 2130969302, 2130969303, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969316, 2130969321, 2130969468, 2130969469, 2130969516, 2130969524, 2130969530, 2130969559, 2130969897, 2130969899 };
	public static final int[] styleable_x2={ 2130969238, 2130969695 };
	public static final int[] styleable_y2={ 16842931, 2130969253, 2130969254, 2130969255, 2130969304, 2130969314, 2130969315 };
	public static final int[] styleable_z2={ 2130968642, 2130968950, 2130968951, 2130968952, 2130968954, 2130968955, 2130968956, 2130968958, 2130968959, 2130968960, 2130969415 };
	public static final int[] styleable_A2={ 2130968640, 2130968641, 2130968684, 2130968836, 2130969001, 2130969143, 2130969662, 2130969828 };
	/**
	 * Its single value, 2130969019, is element 12 of styleable_a and element 3 of styleable_k.
	 */
	public static final int[] styleable_B2={ 2130969019 };
	public static final int[] styleable_C2={ 2130968827, 2130969019, 2130969061, 2130969062, 2130969156, 2130969634, 2130969639 };
	public static final int[] styleable_D2={ 2130968689, 2130968690 };
	public static final int[] styleable_G2={ 16842766, 2130968664, 2130968665, 2130968704, 2130969019, 2130969037, 2130969077, 2130969082, 2130969156, 2130969168, 2130969404, 2130969551, 2130969579, 2130969616, 2130969624, 2130969634, 2130969907 };
	/**
	 * The single value 2130968689 is also element 0 of styleable_D2, which adds 2130968690 as
	 * element 1.
	 */
	public static final int[] styleable_W2={ 2130968689 };
	public static final int[] styleable_Y2={ 2130969226, 2130969327 };
	public static final int[] styleable_Z2={ 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134 };
	public static final int[] styleable_a3={ 16844082, 16844083, 16844095, 16844143, 16844144, 2130969126, 2130969135, 2130969136, 2130969137, 2130969904 };
	public static final int[] styleable_b3={ 16843017, 16843264, 2130969140 };
	/**
	 * styleable_g3 holds this array's values without 16842960, so 16842961 is element 2 here and
	 * element 1 there.
	 */
	public static final int[] styleable_f3={ 16842755, 16842960, 16842961 };
	public static final int[] styleable_g3={ 16842755, 16842961 };
	public static final int[] styleable_h3={ 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
	public static final int[] styleable_i3={ 16843173, 16844052 };
	public static final int[] styleable_j3={ 2130968630, 2130968701, 2130968723, 2130968924, 2130968945, 2130969185, 2130969186, 2130969187, 2130969188, 2130969498, 2130969581, 2130969582, 2130969583, 2130969921 };
	public static final int[] styleable_k3={ 2130969349, 2130969350, 2130969351, 2130969500, 2130969502, 2130969503, 2130969505, 2130969507 };
	public static final int[] styleable_l3={ 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968949, 2130969142, 2130969468, 2130969470, 2130969895, 2130969897, 2130969899 };
	/**
	 * Shares its first 16 values with styleable_o3, then holds 2130969923 to 2130969927 where
	 * styleable_o3 holds 2130969922 to 2130969926. Both arrays have 21 elements, yet 2130969923 is
	 * element 16 here and element 17 there.
	 */
	public static final int[] styleable_m3={ 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968949, 2130969142, 2130969468, 2130969470, 2130969897, 2130969899, 2130969923, 2130969924, 2130969925, 2130969926, 2130969927 };
	public static final int[] styleable_n3={ 2130968949, 2130968996, 2130969142, 2130969236, 2130969470, 2130969516, 2130969518, 2130969519, 2130969520, 2130969521, 2130969650, 2130969897 };
	public static final int[] styleable_o3={ 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968949, 2130969142, 2130969468, 2130969470, 2130969897, 2130969899, 2130969922, 2130969923, 2130969924, 2130969925, 2130969926 };
	public static final int[] styleable_p3={ 2130969142, 2130969470, 2130969471, 2130969472, 2130969488, 2130969490, 2130969491, 2130969901, 2130969902, 2130969903, 2130969916, 2130969917, 2130969918 };
	public static final int[] styleable_q3={ 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968685, 2130968686, 2130968687, 2130968761, 2130968905, 2130968906, 2130969146, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969316, 2130969321, 2130969403, 2130969410, 2130969417, 2130969421 };
	public static final int[] styleable_r3={ 16842927, 16842948, 16843046, 16843047, 16843048, 2130968985, 2130968990, 2130969411, 2130969633 };
	public static final int[] styleable_s3={ 16842931, 16842996, 16842997, 16843137 };
	public static final int[] styleable_t3={ 2130969189, 2130969193 };
	public static final int[] styleable_u3={ 16843436, 16843437 };
	public static final int[] styleable_v3={ 2130968657, 2130968658, 2130968659, 2130968660, 2130968664 };
	public static final int[] styleable_w3={ 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357 };
	public static final int[] styleable_x3={ 16843296, 16843916, 2130969009, 2130969642, 2130969643, 2130969644, 2130969645 };
	public static final int[] styleable_F3={ 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968664, 2130968665, 2130968933, 2130969019, 2130969169, 2130969172, 2130969173, 2130969174, 2130969177, 2130969178, 2130969579, 2130969616, 2130969624, 2130969698, 2130969699, 2130969869 };
	public static final int[] styleable_a4={ 16842766, 2130968767, 2130969612, 2130969649 };
	/**
	 * 2130969945, the last element here, is the largest value in any array of the class. It sits
	 * 16,513,702 below Integer.MAX_VALUE (2,147,483,647). An int literal above that limit does not
	 * compile, so no initializer here can hold a value outside int range.
	 */
	public static final int[] styleable_f4={ 16843277, 2130968664, 2130968961, 2130968962, 2130968963, 2130968964, 2130969484, 2130969564, 2130969943, 2130969944, 2130969945 };
	public static final int[] styleable_p4={ 16843191, 16843192, 16843193, 16843194, 2130969207, 2130969219, 2130969220, 2130969227, 2130969228, 2130969233 };
	public static final int[] styleable_A4={ 16843237, 2130968744, 2130968769, 2130968771, 2130968772, 2130968773, 2130968774, 2130969579, 2130969616, 2130969624, 2130969689, 2130969698, 2130969699 };
	public static final int[] styleable_B4={ 16843015, 2130968729, 2130968731, 2130968733, 2130968734, 2130968739, 2130968760, 2130968776, 2130969040, 2130969047, 2130969909 };
	public static final int[] styleable_M4={ 2130969690, 2130969691 };
	public static final int[] styleable_N4={ 2130968986, 2130968988, 2130968989, 2130968991, 2130969248 };
	public static final int[] styleable_O4={ 2130968739, 2130969909 };
	/**
	 * These two values recur together in many arrays. For example, they are elements 6 and 7 of
	 * styleable_u6, elements 0 and 1 here, and also appear inside styleable_l8.
	 */
	public static final int[] styleable_R4={ 2130969616, 2130969624 };
	public static final int[] styleable_U4={ 2130969831, 2130969832, 2130969833, 2130969834, 2130969888, 2130969889, 2130969890 };
	/**
	 * Differs from styleable_Z4 only at index 0, with 16843958 here and 16842804 there. Indices 1
	 * and 2 hold the same values in both arrays.
	 */
	public static final int[] styleable_V4={ 16843958, 16844159, 2130969326 };
	public static final int[] styleable_Z4={ 16842804, 16844159, 2130969326 };
	public static final int[] styleable_d5={ 2130968664, 2130968815, 2130969237 };
	public static final int[] styleable_e5={ 2130969345, 2130969347, 2130969477, 2130969707, 2130969855 };
	public static final int[] styleable_k5={ 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
	public static final int[] styleable_l5={ 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968629, 2130968909, 2130969177, 2130969178, 2130969486, 2130969631, 2130969878 };
	public static final int[] styleable_m5={ 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969550, 2130969700 };
	public static final int[] styleable_n5={ 2130969422, 2130969423, 2130969424, 2130969425, 2130969426, 2130969427 };
	public static final int[] styleable_o5={ 2130968632, 2130968635, 2130968996, 2130969467, 2130969469, 2130969516, 2130969557, 2130969558, 2130969559, 2130969897 };
	public static final int[] styleable_p5={ 2130969489, 2130969492 };
	public static final int[] styleable_q5={ 2130968638, 2130968946, 2130969250, 2130969428, 2130969468, 2130969635 };
	public static final int[] styleable_r5={ 2130968965, 2130969251 };
	public static final int[] styleable_s5={ 2130969756, 2130969757, 2130969758 };
	public static final int[] styleable_t5={ 16843093, 16843097, 16843173, 2130969348, 2130969616 };
	public static final int[] styleable_z5={ 2130968614, 2130968664, 2130969019, 2130969205, 2130969206, 2130969211, 2130969212, 2130969216, 2130969217, 2130969218, 2130969230, 2130969231, 2130969232, 2130969233, 2130969245, 2130969412 };
	public static final int[] styleable_Q5={ 2130969149, 2130969214, 2130969414, 2130969500, 2130969505, 2130969507, 2130969616, 2130969624 };
	public static final int[] styleable_R5={ 16842931, 16842964, 16842973, 16843039, 2130968707, 2130968988, 2130968989, 2130969007, 2130969019, 2130969149, 2130969206, 2130969208, 2130969210, 2130969211, 2130969212, 2130969213, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969229, 2130969231, 2130969233, 2130969234, 2130969412, 2130969616, 2130969624, 2130969701, 2130969702, 2130969703, 2130969704, 2130969879 };
	public static final int[] styleable_S5={ 2130968811, 2130969755 };
	public static final int[] styleable_T5={ 2130968644, 2130968993, 2130968994, 2130968995, 2130969325, 2130969399, 2130969409, 2130969473, 2130969482, 2130969494, 2130969580, 2130969671, 2130969672, 2130969673, 2130969674, 2130969675, 2130969880, 2130969881, 2130969882 };
	public static final int[] styleable_U5={ 16843126, 16843465, 2130969497 };
	public static final int[] styleable_V5={ 2130969686 };
	public static final int[] styleable_W5={ 16842972, 16843551, 2130969292, 2130969468, 2130969919 };
	public static final int[] styleable_X5={ 2130969380 };
	public static final int[] styleable_Z5={ 2130969419, 2130969911 };
	public static final int[] styleable_a6={ 2130969499, 2130969506 };
	public static final int[] styleable_b6={ 16842948, 16842987, 16842993, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969252, 2130969578, 2130969656, 2130969677 };
	public static final int[] styleable_d6={ 2130969198 };
	public static final int[] styleable_e6={ 2130968696 };
	public static final int[] styleable_g6={ 16842804, 16843087, 16843088, 2130968664, 2130968966, 2130968968, 2130969019, 2130969139, 2130969157, 2130969477, 2130969698, 2130969699, 2130969853 };
	public static final int[] styleable_h6={ 16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968633, 2130968634, 2130968646, 2130968653, 2130968664, 2130968817, 2130968899, 2130968967, 2130969145, 2130969149, 2130969157, 2130969179, 2130969249, 2130969560, 2130969561, 2130969599, 2130969600, 2130969601, 2130969705, 2130969714, 2130969908, 2130969920 };
	public static final int[] styleable_i6={ 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938 };
	public static final int[] styleable_t6={ 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130969616, 2130969624, 2130969698, 2130969699 };
	public static final int[] styleable_u6={ 16843039, 16843040, 16843840, 2130968664, 2130968691, 2130968927, 2130969616, 2130969624 };
	/**
	 * Ascending, with 25 elements: five from the lower band, indices 0 to 4, followed by twenty
	 * from the upper band, indices 5 to 24.
	 */
	public static final int[] styleable_A6={ 16842766, 16842788, 16843078, 16843486, 16843487, 2130969147, 2130969148, 2130969240, 2130969241, 2130969420, 2130969829, 2130969830, 2130969835, 2130969836, 2130969837, 2130969841, 2130969842, 2130969843, 2130969847, 2130969848, 2130969849, 2130969884, 2130969885, 2130969886, 2130969891 };
	public static final int[] styleable_Z6={ 2130969652, 2130969653, 2130969654 };
	public static final int[] styleable_a7={ 16843039, 2130968612, 2130968636, 2130968661, 2130968664, 2130968665, 2130969019, 2130969400, 2130969616, 2130969624 };
	public static final int[] styleable_l7={ 16842930, 16843126, 16843131, 16843362, 2130969533 };
	public static final int[] styleable_m7={ 16842960, 2130968907 };
	public static final int[] styleable_n7={ 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
	public static final int[] styleable_o7={ 16843161 };
	public static final int[] styleable_p7={ 2130968969 };
	public static final int[] styleable_q7={ 16843044, 16843045, 16843074, 2130969637, 2130969670, 2130969718, 2130969719, 2130969723, 2130969838, 2130969839, 2130969840, 2130969883, 2130969893, 2130969894 };
	/**
	 * Its only value, 2130969909, is also the last element of styleable_O4 (index 1) and of
	 * styleable_B4 (index 10).
	 */
	public static final int[] styleable_r7={ 2130969909 };
	public static final int[] styleable_s7={ 16842754, 16842994, 16843087 };
	public static final int[] styleable_t7={ 2130969726, 2130969727, 2130969728, 2130969729, 2130969730, 2130969731, 2130969732, 2130969733, 2130969734, 2130969735, 2130969736, 2130969737, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742, 2130969743, 2130969744, 2130969745, 2130969746, 2130969747, 2130969749, 2130969750, 2130969752, 2130969753, 2130969754 };
	/**
	 * 16 elements in ascending order: twelve lower-band values at indices 0 to 11, then four
	 * upper-band values at indices 12 to 15.
	 */
	public static final int[] styleable_V7={ 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969127, 2130969136, 2130969760, 2130969817 };
	public static final int[] styleable_j8={ 2130969812 };
	/**
	 * Ascends from 16842766 to 2130969713. Besides its seven lower-band values it contains
	 * 2130969616 and 2130969624, the pair that makes up styleable_R4.
	 */
	public static final int[] styleable_l8={ 16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968947, 2130968948, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969048, 2130969049, 2130969052, 2130969151, 2130969152, 2130969153, 2130969154, 2130969160, 2130969161, 2130969162, 2130969163, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515, 2130969526, 2130969527, 2130969528, 2130969547, 2130969548, 2130969549, 2130969616, 2130969624, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969684, 2130969685, 2130969711, 2130969712, 2130969713 };
	public static final int[] styleable_G9={ 16842804, 2130969035, 2130969036 };
	/**
	 * 16842927 at index 0 is also element 0 of styleable_r3, while 16843072 at index 1 is element
	 * 0 of styleable_j0.
	 */
	public static final int[] styleable_K9={ 16842927, 16843072, 2130968730, 2130968825, 2130968826, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130969344, 2130969346, 2130969401, 2130969412, 2130969475, 2130969476, 2130969533, 2130969706, 2130969708, 2130969709, 2130969854, 2130969858, 2130969859, 2130969860, 2130969861, 2130969862, 2130969863, 2130969865, 2130969866 };
	public static final int[] styleable_L9={ 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968664 };
	public static final int[] styleable_U9={ 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969895 };
	public static final int[] styleable_V9={ 16842960, 2130968652, 2130968903, 2130968904, 2130969013, 2130969251, 2130969465, 2130969516, 2130969678, 2130969896, 2130969898 };
	public static final int[] styleable_W9={ 2130968907, 2130969573, 2130969574, 2130969575, 2130969576 };
	/**
	 * 16842752 at index 0 is the smallest value in any array of the class.
	 */
	public static final int[] styleable_X9={ 16842752, 16842970, 2130969501, 2130969504, 2130969827 };
	public static final int[] styleable_Y9={ 16842964, 2130968664, 2130968665 };
	/**
	 * Holds 16842948 alone. The same value is element 0 of styleable_t2, styleable_u2,
	 * styleable_w2, styleable_q3 and styleable_b6, and element 1 of styleable_r3.
	 */
	public static final int[] styleable_Z9={ 16842948 };
	/**
	 * 16842960 at index 0 here is element 0 of styleable_i but element 1 of styleable_f3 and of
	 * styleable_t2. The same value sits at different indices across arrays, so an index from one
	 * array does not carry over to another.
	 */
	public static final int[] styleable_aa={ 16842960, 16842994, 16842995 };
}
