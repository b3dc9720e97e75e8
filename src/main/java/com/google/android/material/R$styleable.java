/*
 * Holds fixed int tables laid out the way Android lays out a styleable resource class: int arrays
 * that each list values in one set order, and int constants that, in that layout, name a slot
 * inside one of those arrays. A caller hands an array to a styled-attribute lookup such as
 * Context.obtainStyledAttributes and gets back a TypedArray whose slots follow that array's order.
 * It then reads a slot by passing one of the constants. Nothing in the class says which constant
 * goes with which array, so a constant only has meaning beside the array it was laid out for.
 * There are no methods. Class initialisation builds every array once, and those arrays are the
 * only state the class holds.
 */
package com.google.android.material;

/**
 * Final, with one private constructor, so the class serves only as a holder of static fields
 * reached as R$styleable.name. No instance or subclass can be made outside it.
 */
public final class R$styleable {
  /**
   * Each int field is a compile-time constant, because it is a static final primitive with a
   * constant initialiser, so javac copies its value into every class that reads it. Editing a
   * value here changes nothing for callers that are already compiled until they are rebuilt. After
   * a rebuild, each caller must still read from the array whose order the value was chosen for.
   */
  public static final int A0 = 15;

  /**
   * A slot number is valid only below its array's length. Reading slot 37 needs at least 38
   * entries, which E (135 entries), b3 (76) and u7 (74) have. The array a has only 29, so direct
   * indexing there throws ArrayIndexOutOfBoundsException.
   */
  public static final int A1 = 37;

  public static final int A3 = 9;

  public static final int A4 = 3;

  public static final int A6 = 1;

  public static final int A7 = 5;

  public static final int A8 = 57;

  public static final int B0 = 16;

  /**
   * B1 is 39 while A1 is 37, so no field in this run holds 38. Callers must use the named constant
   * for each slot instead of stepping on from a neighbouring field.
   */
  public static final int B1 = 39;

  public static final int B3 = 10;

  public static final int B4 = 4;

  public static final int B6 = 2;

  public static final int B7 = 6;

  public static final int B8 = 58;

  public static final int C0 = 17;

  public static final int C1 = 40;

  /**
   * Zero is the first slot of whichever array it goes with, and many fields hold it, among them
   * C2, C5, G, G2, J4 and J5. Each array counts its slots from zero on its own, so two fields with
   * the same value do not, by that alone, point at the same entry.
   */
  public static final int C2 = 0;

  public static final int C3 = 11;

  public static final int C4 = 6;

  public static final int C5 = 0;

  public static final int C7 = 7;

  public static final int C8 = 59;

  public static final int D0 = 18;

  public static final int D1 = 41;

  public static final int D2 = 1;

  public static final int D3 = 12;

  public static final int D4 = 7;

  public static final int D6 = 0;

  public static final int D7 = 8;

  public static final int D8 = 60;

  public static final int E0 = 19;

  public static final int E3 = 13;

  public static final int E4 = 8;

  public static final int E6 = 1;

  public static final int E7 = 9;

  public static final int E8 = 61;

  public static final int F0 = 20;

  public static final int F3 = 14;

  public static final int F4 = 9;

  public static final int F6 = 2;

  public static final int F7 = 10;

  /**
   * F8 is 64 right after E8 at 61, so within that run no field holds 62 or 63. A slot reached by
   * counting on from E8 does not match any field name.
   */
  public static final int F8 = 64;

  /**
   * The single uppercase letters G through Z hold 0 to 19 in name order, with no gap and no
   * repeat. That is exactly enough to cover an array of 20 entries, or the first 20 slots of a
   * longer one.
   */
  public static final int G = 0;

  public static final int G0 = 21;

  public static final int G2 = 0;

  public static final int G3 = 15;

  public static final int G4 = 10;

  public static final int G5 = 0;

  public static final int G6 = 3;

  public static final int G7 = 11;

  public static final int G8 = 65;

  public static final int H = 1;

  /**
   * G0 is 21 and H0 is 23, so this run skips 22, while c0 in another run holds 22. A value missing
   * from one run can still turn up in another.
   */
  public static final int H0 = 23;

  /**
   * The count restarts at 0 here and again at K1 and O1. So a small value such as 2 is held by
   * both M1 and Q1, and nothing in the class says whether they index the same array.
   */
  public static final int H1 = 0;

  public static final int H3 = 16;

  public static final int H6 = 4;

  public static final int H7 = 12;

  public static final int H8 = 66;

  public static final int I = 2;

  public static final int I1 = 1;

  public static final int I2 = 9;

  public static final int I3 = 19;

  public static final int I6 = 5;

  public static final int I7 = 13;

  public static final int I8 = 67;

  public static final int J = 3;

  public static final int J2 = 10;

  public static final int J3 = 20;

  public static final int J4 = 0;

  public static final int J5 = 0;

  public static final int J6 = 6;

  public static final int J7 = 14;

  public static final int J8 = 68;

  public static final int K = 4;

  public static final int K1 = 0;

  public static final int K3 = 21;

  public static final int K4 = 1;

  public static final int K6 = 7;

  public static final int K7 = 15;

  public static final int K8 = 69;

  public static final int L = 5;

  public static final int L0 = 3;

  public static final int L1 = 1;

  public static final int L4 = 2;

  public static final int L6 = 8;

  public static final int L7 = 16;

  public static final int L8 = 70;

  public static final int M = 6;

  public static final int M1 = 2;

  public static final int M3 = 0;

  public static final int M4 = 3;

  public static final int M6 = 9;

  public static final int M7 = 17;

  public static final int M8 = 71;

  public static final int N = 7;

  public static final int N0 = 0;

  public static final int N2 = 0;

  public static final int N3 = 1;

  public static final int N5 = 0;

  public static final int N6 = 10;

  public static final int N7 = 18;

  public static final int N8 = 72;

  public static final int O = 8;

  public static final int O1 = 0;

  public static final int O2 = 1;

  public static final int O3 = 2;

  public static final int O4 = 0;

  public static final int O5 = 1;

  public static final int O6 = 11;

  public static final int O7 = 19;

  /**
   * O8 holds 73, the largest value of any int field here. u7 has exactly 74 entries, so 73 is its
   * last valid slot. Any array even one entry shorter would put 73 out of range.
   */
  public static final int O8 = 73;

  public static final int P = 9;

  public static final int P1 = 1;

  public static final int P2 = 2;

  public static final int P3 = 3;

  public static final int P4 = 1;

  public static final int P5 = 2;

  public static final int P6 = 12;

  public static final int P7 = 20;

  public static final int Q = 10;

  public static final int Q0 = 0;

  public static final int Q1 = 2;

  public static final int Q5 = 3;

  public static final int Q6 = 13;

  public static final int Q7 = 21;

  /**
   * After O8 reaches 73, Q8, R8 and S8 drop back to 0, 1 and 2, the start of a separate count.
   */
  public static final int Q8 = 0;

  public static final int R = 11;

  public static final int R0 = 1;

  public static final int R1 = 3;

  public static final int R3 = 1;

  public static final int R4 = 0;

  public static final int R5 = 4;

  public static final int R6 = 14;

  public static final int R7 = 22;

  public static final int R8 = 1;

  public static final int S = 12;

  public static final int S0 = 3;

  public static final int S1 = 4;

  public static final int S3 = 2;

  public static final int S4 = 1;

  public static final int S5 = 5;

  public static final int S6 = 15;

  public static final int S7 = 23;

  public static final int S8 = 2;

  public static final int T = 13;

  public static final int T0 = 4;

  public static final int T1 = 5;

  public static final int T3 = 3;

  public static final int T5 = 6;

  public static final int T6 = 16;

  public static final int T7 = 24;

  public static final int U = 14;

  public static final int U0 = 5;

  public static final int U1 = 6;

  public static final int U3 = 4;

  public static final int U5 = 7;

  public static final int U6 = 17;

  public static final int U7 = 25;

  public static final int V = 15;

  public static final int V0 = 6;

  public static final int V1 = 7;

  public static final int V3 = 5;

  public static final int V4 = 0;

  public static final int V5 = 8;

  public static final int V6 = 18;

  public static final int V7 = 26;

  public static final int W = 16;

  public static final int W0 = 7;

  public static final int W1 = 8;

  public static final int W3 = 7;

  public static final int W4 = 1;

  public static final int W5 = 9;

  public static final int W6 = 19;

  public static final int W7 = 27;

  public static final int X = 17;

  public static final int X0 = 8;

  public static final int X1 = 9;

  public static final int X3 = 8;

  public static final int X4 = 2;

  public static final int X6 = 20;

  public static final int X7 = 28;

  public static final int Y = 18;

  public static final int Y0 = 9;

  public static final int Y1 = 10;

  public static final int Y3 = 9;

  public static final int Y6 = 21;

  public static final int Y7 = 29;

  public static final int Z = 19;

  public static final int Z0 = 10;

  /**
   * Z1 and a1 both hold 11 even though they are neighbours in name order. Neither name order nor a
   * run of consecutive values shows which array a field belongs to.
   */
  public static final int Z1 = 11;

  public static final int Z3 = 10;

  public static final int Z4 = 0;

  public static final int Z5 = 2;

  public static final int Z6 = 22;

  public static final int Z7 = 30;

  /**
   * a0 holds 20, the same value as F0, P7, X6, i2 and j1. Such repeats are expected in this
   * layout, because each value only counts within its own array.
   */
  public static final int a0 = 20;

  public static final int a1 = 11;

  public static final int a2 = 12;

  public static final int a5 = 1;

  public static final int a6 = 3;

  public static final int a7 = 23;

  public static final int a8 = 31;

  public static final int b0 = 21;

  public static final int b1 = 12;

  public static final int b2 = 13;

  public static final int b4 = 0;

  public static final int b5 = 2;

  public static final int b6 = 4;

  public static final int b7 = 24;

  public static final int b8 = 32;

  public static final int c0 = 22;

  public static final int c1 = 13;

  public static final int c2 = 14;

  public static final int c4 = 1;

  public static final int c6 = 5;

  public static final int c7 = 25;

  public static final int c8 = 33;

  public static final int d0 = 23;

  public static final int d1 = 14;

  public static final int d2 = 15;

  public static final int d4 = 2;

  public static final int d6 = 6;

  public static final int d7 = 26;

  public static final int d8 = 34;

  public static final int e0 = 24;

  public static final int e1 = 15;

  public static final int e2 = 16;

  public static final int e4 = 3;

  public static final int e5 = 0;

  public static final int e8 = 35;

  public static final int f0 = 25;

  public static final int f1 = 16;

  public static final int f2 = 17;

  public static final int f4 = 4;

  public static final int f5 = 1;

  public static final int f7 = 0;

  public static final int f8 = 36;

  public static final int g0 = 26;

  public static final int g1 = 17;

  public static final int g2 = 18;

  public static final int g4 = 5;

  public static final int g5 = 2;

  public static final int g7 = 1;

  public static final int g8 = 37;

  public static final int h1 = 18;

  public static final int h2 = 19;

  public static final int h4 = 6;

  public static final int h5 = 3;

  public static final int h6 = 0;

  public static final int h7 = 2;

  public static final int h8 = 38;

  public static final int i1 = 19;

  public static final int i2 = 20;

  public static final int i4 = 7;

  public static final int i5 = 4;

  public static final int i6 = 1;

  public static final int i7 = 3;

  public static final int i8 = 39;

  public static final int j1 = 20;

  public static final int j2 = 21;

  public static final int j3 = 0;

  public static final int j4 = 8;

  public static final int j6 = 2;

  public static final int j7 = 4;

  public static final int j8 = 40;

  public static final int k1 = 21;

  public static final int k2 = 22;

  public static final int k3 = 1;

  public static final int k4 = 9;

  public static final int k6 = 3;

  public static final int k7 = 5;

  public static final int k8 = 41;

  /**
   * The lowercase single letters l to t hold 0 to 8 in order. After them, w, x and y start again
   * at 0, 1 and 2.
   */
  public static final int l = 0;

  public static final int l0 = 0;

  public static final int l1 = 22;

  public static final int l2 = 23;

  public static final int l3 = 2;

  public static final int l6 = 4;

  public static final int l7 = 6;

  public static final int l8 = 42;

  public static final int m = 1;

  public static final int m0 = 1;

  public static final int m1 = 23;

  public static final int m3 = 3;

  public static final int m4 = 0;

  public static final int m6 = 5;

  public static final int m7 = 7;

  public static final int m8 = 43;

  public static final int n = 2;

  public static final int n0 = 2;

  public static final int n1 = 24;

  public static final int n2 = 0;

  public static final int n3 = 4;

  public static final int n4 = 1;

  public static final int n6 = 6;

  public static final int n7 = 8;

  public static final int n8 = 44;

  public static final int o = 3;

  public static final int o0 = 3;

  public static final int o1 = 25;

  public static final int o2 = 1;

  public static final int o3 = 5;

  public static final int o4 = 2;

  public static final int o6 = 7;

  public static final int o7 = 9;

  public static final int o8 = 45;

  public static final int p = 4;

  public static final int p0 = 4;

  public static final int p1 = 26;

  public static final int p3 = 6;

  public static final int p4 = 3;

  public static final int p6 = 8;

  public static final int p7 = 10;

  public static final int p8 = 46;

  public static final int q = 5;

  public static final int q0 = 5;

  public static final int q1 = 27;

  public static final int q4 = 4;

  public static final int q6 = 9;

  /**
   * After p7 at 10, q7 is 12 and r7 is 14, so this lowercase run skips 11 and 13.
   */
  public static final int q7 = 12;

  public static final int q8 = 47;

  public static final int r = 6;

  public static final int r0 = 6;

  public static final int r1 = 28;

  public static final int r3 = 0;

  public static final int r4 = 5;

  public static final int r7 = 14;

  public static final int r8 = 48;

  public static final int s = 7;

  public static final int s0 = 7;

  public static final int s1 = 29;

  public static final int s3 = 1;

  public static final int s4 = 6;

  public static final int s8 = 49;

  public static final int t = 8;

  public static final int t0 = 8;

  public static final int t1 = 30;

  public static final int t3 = 2;

  public static final int t4 = 7;

  public static final int t7 = 0;

  public static final int t8 = 50;

  public static final int u0 = 9;

  public static final int u1 = 31;

  public static final int u3 = 3;

  public static final int u4 = 11;

  public static final int u8 = 51;

  public static final int v0 = 10;

  public static final int v1 = 32;

  public static final int v3 = 4;

  public static final int v4 = 12;

  /**
   * Starting from v7 at 0 and following name order through w7 to z7, A7 to Z7, a8 to z8 and A8 to
   * O8, the values rise by one at each step: Z7 is 30, a8 is 31 and E8 is 61. The run then jumps
   * to 64 at F8 and climbs on to 73 at O8.
   */
  public static final int v7 = 0;

  public static final int v8 = 52;

  public static final int w = 0;

  public static final int w0 = 11;

  public static final int w1 = 33;

  public static final int w3 = 5;

  public static final int w7 = 1;

  public static final int w8 = 53;

  public static final int x = 1;

  public static final int x0 = 12;

  public static final int x1 = 34;

  public static final int x3 = 6;

  public static final int x4 = 0;

  public static final int x7 = 2;

  public static final int x8 = 54;

  public static final int y = 2;

  public static final int y0 = 13;

  public static final int y1 = 35;

  public static final int y3 = 7;

  public static final int y4 = 1;

  public static final int y7 = 3;

  public static final int y8 = 55;

  public static final int z0 = 14;

  public static final int z1 = 36;

  public static final int z3 = 8;

  public static final int z4 = 2;

  public static final int z6 = 0;

  public static final int z7 = 4;

  public static final int z8 = 56;

  /**
   * 29 entries in ascending order, so slots 0 to 28 are valid. Five of these values also occur in
   * e, but at other slots. For example, 2130969334 is slot 13 here but slot 3 in e, so the same
   * slot number picks a different entry in each array.
   */
  public static final int[] a = new int[] {
    2130968707, 2130968716, 2130968717, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039,
    2130969040, 2130969091, 2130969115, 2130969116, 2130969152, 2130969334, 2130969342, 2130969348,
    2130969349, 2130969354, 2130969414, 2130969442, 2130969639, 2130969828, 2130969899, 2130969911,
    2130969912, 2130970095, 2130970099, 2130970254, 2130970268
  };

  /**
   * One entry, so only slot 0 exists. The same value is also slot 0 of w2, d3 and v5, but each of
   * those is a separate array object with its own slots.
   */
  public static final int[] b = new int[] {
    16842931
  };

  /**
   * One entry. Its value is also slot 0 of K0 but slot 4 of U8, so one value can sit at different
   * slots depending on which list holds it.
   */
  public static final int[] c = new int[] {
    16843071
  };

  /**
   * Zero length, so it has no valid slot: direct indexing with any value throws
   * ArrayIndexOutOfBoundsException. A styled-attribute lookup given this array yields a TypedArray
   * of length 0.
   */
  public static final int[] d = new int[] {
    
  };

  /**
   * Six entries in ascending order. Every value except the one at slot 2 also appears in a, at a
   * different slot, so this array's slot numbers cannot be reused against a.
   */
  public static final int[] e = new int[] {
    2130968707, 2130968716, 2130968931, 2130969334, 2130970099, 2130970268
  };

  public static final int[] f = new int[] {
    2130969186, 2130969422
  };

  public static final int[] g = new int[] {
    16842994, 2130968828, 2130968831, 2130969627, 2130969628, 2130969820, 2130970018, 2130970028
  };

  /**
   * Holds the same six values in the same order as t6, so slot n reads the same value from either
   * array. They are still distinct objects: h == t6 is false while Arrays.equals(h, t6) is true.
   */
  public static final int[] h = new int[] {
    16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };

  /**
   * Its slot-1 value is also slot 0 of j and the only entry of u6.
   */
  public static final int[] i = new int[] {
    16842960, 16843161
  };

  public static final int[] j = new int[] {
    16843161, 16843849, 16843850, 16843851
  };

  /**
   * Nine entries in ascending order. Slot 3 holds the value that makes up all of z2. That value
   * also recurs, at other slots, in a, i0, A2, E2, q3, t5, v5, K5 and g6.
   */
  public static final int[] k = new int[] {
    16842964, 16843919, 16844096, 2130969152, 2130969187, 2130969614, 2130969615, 2130969616,
    2130970080
  };

  public static final int[] u = new int[] {
    2130970068, 2130970069, 2130970075, 2130970076
  };

  public static final int[] v = new int[] {
    2130969605, 2130969606, 2130969607
  };

  /**
   * Like d, this array is empty, so it offers no slot to read.
   */
  public static final int[] z = new int[] {
    
  };

  public static final int[] A = new int[] {
    16843033, 2130970056, 2130970251, 2130970252
  };

  public static final int[] B = new int[] {
    16843074, 2130970245, 2130970246, 2130970247
  };

  public static final int[] C = new int[] {
    16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
  };

  /**
   * 22 entries in ascending order. Four of its values also close out e7, but at other slots:
   * 2130969277 is slot 16 here and slot 12 in e7, and 2130970216 is slot 21 here and slot 15 in
   * e7.
   */
  public static final int[] D = new int[] {
    16842804, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130969130, 2130969131,
    2130969132, 2130969133, 2130969135, 2130969136, 2130969137, 2130969138, 2130969156, 2130969232,
    2130969277, 2130969286, 2130969533, 2130969619, 2130970161, 2130970216
  };

  /**
   * 135 entries in ascending order, so slots 0 to 134 are valid. That is room for any int field
   * value in this class, since none exceeds 73.
   */
  public static final int[] E = new int[] {
    16842839, 16842926, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586,
    2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968595,
    2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603,
    2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611,
    2130968612, 2130968613, 2130968619, 2130968668, 2130968669, 2130968670, 2130968671, 2130968697,
    2130968793, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968833, 2130968834,
    2130968867, 2130968878, 2130968945, 2130968947, 2130968948, 2130968950, 2130968951, 2130968952,
    2130968953, 2130968978, 2130968980, 2130969003, 2130969050, 2130969111, 2130969112, 2130969113,
    2130969118, 2130969123, 2130969143, 2130969144, 2130969147, 2130969148, 2130969149, 2130969348,
    2130969407, 2130969623, 2130969624, 2130969625, 2130969626, 2130969629, 2130969630, 2130969631,
    2130969632, 2130969633, 2130969634, 2130969635, 2130969636, 2130969637, 2130969866, 2130969867,
    2130969868, 2130969898, 2130969900, 2130969920, 2130969923, 2130969924, 2130969925, 2130969977,
    2130969980, 2130969981, 2130969982, 2130970044, 2130970045, 2130970114, 2130970184, 2130970186,
    2130970187, 2130970188, 2130970190, 2130970191, 2130970192, 2130970193, 2130970204, 2130970205,
    2130970271, 2130970272, 2130970274, 2130970275, 2130970326, 2130970344, 2130970345, 2130970346,
    2130970347, 2130970348, 2130970349, 2130970350, 2130970351, 2130970352, 2130970353
  };

  /**
   * 27 entries, so slots 0 to 26 are valid. A field holding 27, such as q1, is one past its end.
   */
  public static final int[] F = new int[] {
    2130968695, 2130968708, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968728,
    2130968729, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736,
    2130968737, 2130968738, 2130969351, 2130969352, 2130969532, 2130969719, 2130969725, 2130969836,
    2130969839, 2130970323, 2130970324
  };

  public static final int[] h0 = new int[] {
    16843065, 2130969339, 2130969415, 2130969745, 2130970010, 2130970012, 2130970286, 2130970289,
    2130970294
  };

  public static final int[] i0 = new int[] {
    2130968627, 2130968718, 2130969152, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210,
    2130969211, 2130969212, 2130969343, 2130969737, 2130969827, 2130969852, 2130969854, 2130969855,
    2130969937
  };

  public static final int[] j0 = new int[] {
    16843072, 2130969025, 2130969436, 2130969997, 2130970005
  };

  public static final int[] k0 = new int[] {
    16843039, 16843040, 16843840, 2130968718, 2130968779, 2130968780, 2130968781, 2130968782,
    2130968783, 2130968785, 2130968786, 2130968787, 2130968788, 2130969309, 2130969666, 2130969667,
    2130969668, 2130969852, 2130969854, 2130969855, 2130969859, 2130969997, 2130970005, 2130970009
  };

  public static final int[] I0 = new int[] {
    2130968674
  };

  public static final int[] J0 = new int[] {
    2130969918, 2130970008
  };

  /**
   * 13 entries. Slot 0 holds the same value as the single entry of c. Slots 8 to 12 hold five
   * values that X5 also holds, at other slots.
   */
  public static final int[] K0 = new int[] {
    16843071, 16843072, 2130968837, 2130968838, 2130968839, 2130968841, 2130968842, 2130968843,
    2130969041, 2130969042, 2130969044, 2130969045, 2130969047
  };

  public static final int[] M0 = new int[] {
    2130968845, 2130968846, 2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852,
    2130968853, 2130968854, 2130968855
  };

  public static final int[] O0 = new int[] {
    16843016, 2130968864, 2130968865, 2130968866
  };

  /**
   * Slot 0 holds the same value as slot 0 of C, D, K5, L5, U8, Y4 and P8. Reading slot 0 from any
   * of these arrays yields that one value.
   */
  public static final int[] P0 = new int[] {
    16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968870, 2130968871,
    2130968875, 2130968876, 2130968879, 2130968880, 2130968881, 2130968883, 2130968884, 2130968885,
    2130968886, 2130968887, 2130968888, 2130968889, 2130968894, 2130968895, 2130968896, 2130968898,
    2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130968929, 2130968930, 2130969173,
    2130969340, 2130969376, 2130969395, 2130969948, 2130969997, 2130970005, 2130970015, 2130970206,
    2130970221
  };

  public static final int[] E1 = new int[] {
    2130968869, 2130968890, 2130968891, 2130968892, 2130969991, 2130970029, 2130970030
  };

  public static final int[] F1 = new int[] {
    2130969416, 2130969418, 2130969420
  };

  public static final int[] G1 = new int[] {
    2130968920, 2130968923
  };

  public static final int[] J1 = new int[] {
    2130968921, 2130969697, 2130969992
  };

  public static final int[] N1 = new int[] {
    2130968936, 2130968937, 2130968938, 2130969048, 2130969189, 2130969190, 2130969191, 2130969192,
    2130969193, 2130969194, 2130969195, 2130969196, 2130969204, 2130969288, 2130969722, 2130969971,
    2130969973, 2130970081, 2130970254, 2130970256, 2130970257, 2130970264, 2130970267, 2130970270
  };

  public static final int[] m2 = new int[] {
    2130969543, 2130969544
  };

  public static final int[] p2 = new int[] {
    16843173, 16843551, 16844359, 2130968675, 2130969520
  };

  /**
   * Four entries. Its first two values are also the first two of w4, but its slot-2 value sits at
   * slot 5 in w4, because w4 has three extra values before it.
   */
  public static final int[] q2 = new int[] {
    16843015, 2130968825, 2130968835, 2130968836
  };

  /**
   * 132 entries. It shares long stretches with s2, u2 and b3, but extra values near the start
   * shift everything after them. For example, 2130969545 is slot 55 here and slot 16 in b3.
   */
  public static final int[] r2 = new int[] {
    16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
    16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
    16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968683, 2130968686,
    2130968762, 2130968763, 2130968764, 2130968863, 2130969030, 2130969031, 2130969129, 2130969257,
    2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265,
    2130969266, 2130969267, 2130969268, 2130969269, 2130969271, 2130969272, 2130969273, 2130969274,
    2130969275, 2130969329, 2130969545, 2130969546, 2130969547, 2130969548, 2130969549, 2130969550,
    2130969551, 2130969552, 2130969553, 2130969554, 2130969555, 2130969556, 2130969557, 2130969558,
    2130969559, 2130969560, 2130969561, 2130969562, 2130969563, 2130969564, 2130969565, 2130969566,
    2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969573, 2130969574,
    2130969575, 2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582,
    2130969583, 2130969584, 2130969585, 2130969586, 2130969587, 2130969588, 2130969589, 2130969590,
    2130969592, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969599,
    2130969600, 2130969603, 2130969608, 2130969805, 2130969806, 2130969876, 2130969883, 2130969891,
    2130969913, 2130969914, 2130969915, 2130970297, 2130970299, 2130970301, 2130970333
  };

  public static final int[] s2 = new int[] {
    16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
    16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
    16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968762, 2130968763, 2130968764,
    2130968863, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130969027, 2130969030,
    2130969031, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263,
    2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969271, 2130969272,
    2130969273, 2130969274, 2130969275, 2130969329, 2130969537, 2130969545, 2130969546, 2130969547,
    2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 2130969553, 2130969554, 2130969555,
    2130969556, 2130969557, 2130969558, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563,
    2130969564, 2130969565, 2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571,
    2130969572, 2130969573, 2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969579,
    2130969580, 2130969581, 2130969582, 2130969583, 2130969584, 2130969585, 2130969586, 2130969587,
    2130969588, 2130969589, 2130969590, 2130969592, 2130969593, 2130969594, 2130969595, 2130969596,
    2130969597, 2130969598, 2130969599, 2130969600, 2130969603, 2130969604, 2130969608
  };

  public static final int[] t2 = new int[] {
    2130969033, 2130969890
  };

  public static final int[] u2 = new int[] {
    16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
    16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
    16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
    2130968683, 2130968686, 2130968762, 2130968763, 2130968764, 2130968863, 2130969026, 2130969030,
    2130969031, 2130969109, 2130969129, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261,
    2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269,
    2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969329, 2130969545, 2130969546,
    2130969547, 2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 2130969553, 2130969554,
    2130969555, 2130969556, 2130969557, 2130969558, 2130969559, 2130969560, 2130969561, 2130969562,
    2130969564, 2130969565, 2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571,
    2130969572, 2130969573, 2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969579,
    2130969580, 2130969581, 2130969582, 2130969583, 2130969584, 2130969585, 2130969587, 2130969588,
    2130969589, 2130969590, 2130969592, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597,
    2130969598, 2130969599, 2130969600, 2130969603, 2130969608, 2130969805, 2130969806, 2130969876,
    2130969883, 2130969891, 2130969915, 2130970299, 2130970301
  };

  public static final int[] v2 = new int[] {
    2130969519, 2130970079
  };

  public static final int[] w2 = new int[] {
    16842931, 2130969540, 2130969541, 2130969542, 2130969591, 2130969601, 2130969602
  };

  public static final int[] x2 = new int[] {
    2130968694, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969092,
    2130969093, 2130969094, 2130969741
  };

  public static final int[] y2 = new int[] {
    2130968692, 2130968693, 2130968761, 2130968944, 2130969134, 2130969294, 2130970043, 2130970229
  };

  /**
   * One entry, so only slot 0 exists. The same value appears inside k, at its slot 3, and in
   * several other arrays.
   */
  public static final int[] z2 = new int[] {
    2130969152
  };

  public static final int[] A2 = new int[] {
    2130968935, 2130969152, 2130969197, 2130969198, 2130969340, 2130970015, 2130970021
  };

  public static final int[] B2 = new int[] {
    2130968777, 2130968778
  };

  public static final int[] E2 = new int[] {
    16842766, 2130968718, 2130968719, 2130968792, 2130969152, 2130969173, 2130969213, 2130969214,
    2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969340,
    2130969353, 2130969721, 2130969906, 2130969948, 2130969997, 2130970005, 2130970015, 2130970317
  };

  /**
   * Its only value is slot 0 of B2, so slot 0 reads the same value from either array. Only B2 also
   * has a slot 1.
   */
  public static final int[] F2 = new int[] {
    2130968777
  };

  public static final int[] H2 = new int[] {
    16842927, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239,
    2130969240, 2130969453, 2130969620
  };

  public static final int[] K2 = new int[] {
    2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284
  };

  public static final int[] L2 = new int[] {
    16844082, 16844083, 16844095, 16844143, 16844144, 2130969276, 2130969285, 2130969286, 2130969287,
    2130970306
  };

  public static final int[] M2 = new int[] {
    16843017, 16843264, 2130969290
  };

  public static final int[] Q2 = new int[] {
    16842755, 16842960, 16842961
  };

  /**
   * Holds Q2's entries minus the middle one, so the value at Q2's slot 2 is at slot 1 here.
   */
  public static final int[] R2 = new int[] {
    16842755, 16842961
  };

  public static final int[] S2 = new int[] {
    16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
    16844049, 16844050, 16844051
  };

  public static final int[] T2 = new int[] {
    16843173, 16844052
  };

  public static final int[] U2 = new int[] {
    2130968681, 2130968789, 2130968814, 2130969049, 2130969080, 2130969408, 2130969409, 2130969410,
    2130969411, 2130969849, 2130969950, 2130969956, 2130969968, 2130970337
  };

  public static final int[] V2 = new int[] {
    2130969666, 2130969667, 2130969668, 2130969852, 2130969854, 2130969855, 2130969857, 2130969859
  };

  public static final int[] W2 = new int[] {
    16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
    16843560, 16843770, 16843840, 2130969084, 2130969291, 2130969805, 2130969807, 2130970297, 2130970299,
    2130970301
  };

  /**
   * 21 entries. The first 16 match Z2 exactly, but the tails are offset by one: 2130970339 is slot
   * 16 here and slot 17 in Z2. Also, 2130970343 occurs only here and 2130970338 only in Z2.
   */
  public static final int[] X2 = new int[] {
    16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
    16843840, 2130969084, 2130969291, 2130969805, 2130969807, 2130970299, 2130970301, 2130970339,
    2130970340, 2130970341, 2130970342, 2130970343
  };

  public static final int[] Y2 = new int[] {
    2130969084, 2130969129, 2130969291, 2130969482, 2130969807, 2130969876, 2130969878, 2130969879,
    2130969880, 2130969881, 2130970031, 2130970299
  };

  public static final int[] Z2 = new int[] {
    16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
    16843840, 2130969084, 2130969291, 2130969805, 2130969807, 2130970299, 2130970301, 2130970338,
    2130970339, 2130970340, 2130970341, 2130970342
  };

  public static final int[] a3 = new int[] {
    2130969291, 2130969807, 2130969808, 2130969809, 2130969840, 2130969842, 2130969843, 2130970303,
    2130970304, 2130970305, 2130970328, 2130970329, 2130970330
  };

  /**
   * 76 entries in ascending order, so slots 0 to 75 are valid. See r2 for how the same value lands
   * at different slots here and there.
   */
  public static final int[] b3 = new int[] {
    16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
    2130968762, 2130968763, 2130968764, 2130968863, 2130969030, 2130969031, 2130969329, 2130969545,
    2130969546, 2130969547, 2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 2130969553,
    2130969554, 2130969555, 2130969556, 2130969557, 2130969558, 2130969559, 2130969560, 2130969561,
    2130969562, 2130969563, 2130969564, 2130969565, 2130969566, 2130969567, 2130969568, 2130969569,
    2130969570, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575, 2130969576, 2130969577,
    2130969578, 2130969580, 2130969581, 2130969582, 2130969583, 2130969584, 2130969585, 2130969586,
    2130969587, 2130969588, 2130969589, 2130969590, 2130969592, 2130969593, 2130969594, 2130969595,
    2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969603, 2130969608, 2130969720,
    2130969728, 2130969744, 2130969750
  };

  public static final int[] c3 = new int[] {
    16842927, 16842948, 16843046, 16843047, 16843048, 2130969116, 2130969121, 2130969735, 2130970013
  };

  public static final int[] d3 = new int[] {
    16842931, 16842996, 16842997, 16843137
  };

  public static final int[] e3 = new int[] {
    2130969413, 2130969417
  };

  public static final int[] f3 = new int[] {
    16843436, 16843437
  };

  public static final int[] g3 = new int[] {
    2130968711, 2130968712, 2130968713, 2130968714, 2130968718
  };

  public static final int[] h3 = new int[] {
    2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674
  };

  public static final int[] i3 = new int[] {
    16843296, 16843916, 2130969142, 2130970024, 2130970025, 2130970026, 2130970027
  };

  public static final int[] q3 = new int[] {
    16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968718, 2130968719, 2130969059,
    2130969152, 2130969354, 2130969379, 2130969383, 2130969392, 2130969397, 2130969398, 2130969948,
    2130969997, 2130970005, 2130970084, 2130970087, 2130970269
  };

  public static final int[] L3 = new int[] {
    16842766, 2130968868, 2130969991, 2130970030
  };

  public static final int[] Q3 = new int[] {
    16843277, 2130968718, 2130969097, 2130969098, 2130969099, 2130969100, 2130969833, 2130969922,
    2130970354, 2130970355, 2130970356
  };

  public static final int[] a4 = new int[] {
    16843191, 16843192, 16843193, 16843194, 2130969434, 2130969446, 2130969447, 2130969454,
    2130969455, 2130969460
  };

  public static final int[] l4 = new int[] {
    16843237, 2130968840, 2130968870, 2130968872, 2130968873, 2130968874, 2130968875, 2130969948,
    2130969997, 2130970005, 2130970070, 2130970084, 2130970087
  };

  public static final int[] w4 = new int[] {
    16843015, 2130968825, 2130968827, 2130968829, 2130968830, 2130968835, 2130968861, 2130968877,
    2130969175, 2130969182, 2130970319
  };

  public static final int[] H4 = new int[] {
    2130970071, 2130970073
  };

  public static final int[] I4 = new int[] {
    2130969117, 2130969119, 2130969120, 2130969122, 2130969534
  };

  /**
   * Two entries. Both also occur in w4, at slots 5 and 10, and the second is the only entry of x6.
   */
  public static final int[] N4 = new int[] {
    2130968835, 2130970319
  };

  /**
   * Two entries. The same pair sits side by side in j0, Y5, g6, u5 and X5, each time at that
   * array's own slots: for example, slots 7 and 8 in X5 and the last two slots of Y5 and g6. s5
   * holds only the first of the pair.
   */
  public static final int[] Q4 = new int[] {
    2130969997, 2130970005
  };

  public static final int[] T4 = new int[] {
    2130970232, 2130970233, 2130970234, 2130970235, 2130970290, 2130970291, 2130970292
  };

  public static final int[] U4 = new int[] {
    16843958, 16844159, 2130969619
  };

  /**
   * Differs from U4 only at slot 0. Slots 1 and 2 hold the same values in both, so a slot number
   * of 1 or 2 reads the same entry from either array.
   */
  public static final int[] Y4 = new int[] {
    16842804, 16844159, 2130969619
  };

  public static final int[] c5 = new int[] {
    2130968718, 2130968922, 2130969508
  };

  public static final int[] d5 = new int[] {
    2130969640, 2130969642, 2130969827, 2130970096, 2130970255
  };

  public static final int[] j5 = new int[] {
    16842766, 16842960, 16843156, 16843230, 16843231, 16843232
  };

  /**
   * Contains five of j5's six values, but shifted. j5's slots 0, 1, 2, 3 and 4 hold values found
   * here at slots 1, 2, 4, 5 and 6. j5's last value is absent here.
   */
  public static final int[] k5 = new int[] {
    16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
    16843235, 16843236, 16843237, 16843375, 2130968594, 2130968614, 2130968616, 2130968677, 2130969034,
    2130969397, 2130969398, 2130969837, 2130970011, 2130970277
  };

  public static final int[] l5 = new int[] {
    16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969904, 2130970089
  };

  public static final int[] m5 = new int[] {
    2130969751, 2130969752, 2130969753, 2130969754, 2130969755, 2130969756
  };

  public static final int[] n5 = new int[] {
    2130968683, 2130968686, 2130969129, 2130969804, 2130969806, 2130969876, 2130969913, 2130969914,
    2130969915, 2130970299
  };

  public static final int[] o5 = new int[] {
    2130969841, 2130969844
  };

  public static final int[] p5 = new int[] {
    2130968689, 2130969081, 2130969537, 2130969765, 2130969805, 2130970016
  };

  public static final int[] q5 = new int[] {
    2130969101, 2130969538
  };

  public static final int[] r5 = new int[] {
    2130970157, 2130970158, 2130970159
  };

  public static final int[] s5 = new int[] {
    16843093, 16843097, 16843173, 2130969665, 2130969997
  };

  public static final int[] t5 = new int[] {
    2130968617, 2130968718, 2130969152, 2130969432, 2130969433, 2130969438, 2130969439, 2130969443,
    2130969444, 2130969445, 2130969457, 2130969458, 2130969459, 2130969460, 2130969523, 2130969736
  };

  public static final int[] u5 = new int[] {
    2130969333, 2130969441, 2130969738, 2130969852, 2130969857, 2130969859, 2130969997, 2130970005
  };

  public static final int[] v5 = new int[] {
    16842931, 16842964, 16842973, 16843039, 2130968795, 2130969119, 2130969120, 2130969140,
    2130969152, 2130969333, 2130969433, 2130969435, 2130969437, 2130969438, 2130969439, 2130969440,
    2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452,
    2130969456, 2130969458, 2130969460, 2130969461, 2130969736, 2130969997, 2130970005, 2130970090,
    2130970091, 2130970092, 2130970093, 2130970278
  };

  public static final int[] w5 = new int[] {
    2130968918, 2130970155
  };

  public static final int[] x5 = new int[] {
    2130968696, 2130969124, 2130969126, 2130969127, 2130969617, 2130969716, 2130969727, 2130969810,
    2130969831, 2130969846, 2130969949, 2130970051, 2130970052, 2130970053, 2130970054, 2130970055,
    2130970279, 2130970280, 2130970284
  };

  public static final int[] y5 = new int[] {
    16843126, 16843465, 2130969848
  };

  public static final int[] z5 = new int[] {
    2130970067
  };

  public static final int[] A5 = new int[] {
    16842972, 16843551, 2130969579, 2130969805, 2130970333
  };

  public static final int[] B5 = new int[] {
    2130969697
  };

  public static final int[] D5 = new int[] {
    2130969747, 2130970320
  };

  public static final int[] E5 = new int[] {
    2130969851, 2130969858
  };

  public static final int[] F5 = new int[] {
    16842948, 16842987, 16842993, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229,
    2130969539, 2130969941, 2130970042, 2130970057
  };

  public static final int[] H5 = new int[] {
    2130969424
  };

  public static final int[] I5 = new int[] {
    2130968784
  };

  public static final int[] K5 = new int[] {
    16842804, 16843087, 16843088, 2130968718, 2130969102, 2130969105, 2130969152, 2130969289,
    2130969341, 2130969827, 2130970084, 2130970087, 2130970253
  };

  public static final int[] L5 = new int[] {
    16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968684, 2130968685,
    2130968698, 2130968706, 2130968718, 2130968924, 2130969024, 2130969104, 2130969327, 2130969333,
    2130969341, 2130969401, 2130969536, 2130969916, 2130969917, 2130969974, 2130969975, 2130969976,
    2130970094, 2130970103, 2130970318, 2130970336
  };

  public static final int[] M5 = new int[] {
    2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969060, 2130969061, 2130969062,
    2130969063, 2130969064
  };

  /**
   * 11 entries. Values it shares with K0 sit at other slots here, because two extra values are
   * interleaved. For example, 2130969044 is slot 3 here but slot 10 in K0.
   */
  public static final int[] X5 = new int[] {
    2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969997,
    2130970005, 2130970084, 2130970087
  };

  public static final int[] Y5 = new int[] {
    16843039, 16843040, 16843840, 2130968718, 2130968779, 2130969052, 2130969997, 2130970005
  };

  public static final int[] e6 = new int[] {
    16842766, 16842788, 16843078, 16843486, 16843487, 2130969330, 2130969331, 2130969521, 2130969522,
    2130969748, 2130970230, 2130970231, 2130970236, 2130970237, 2130970238, 2130970242, 2130970243,
    2130970244, 2130970248, 2130970249, 2130970250, 2130970286, 2130970287, 2130970288, 2130970293
  };

  public static final int[] f6 = new int[] {
    2130970037, 2130970038, 2130970039
  };

  public static final int[] g6 = new int[] {
    16843039, 2130968615, 2130968687, 2130968715, 2130968718, 2130968719, 2130969152, 2130969717,
    2130969997, 2130970005
  };

  public static final int[] r6 = new int[] {
    16842930, 16843126, 16843131, 16843362, 2130969899
  };

  public static final int[] s6 = new int[] {
    16842960, 2130969032
  };

  /**
   * Same values in the same order as h; see the comment there.
   */
  public static final int[] t6 = new int[] {
    16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };

  /**
   * One entry, equal to slot 1 of i and slot 0 of j.
   */
  public static final int[] u6 = new int[] {
    16843161
  };

  public static final int[] v6 = new int[] {
    2130969106
  };

  public static final int[] w6 = new int[] {
    16843044, 16843045, 16843074, 2130970017, 2130970050, 2130970112, 2130970113, 2130970115,
    2130970239, 2130970240, 2130970241, 2130970285, 2130970295, 2130970296
  };

  /**
   * One entry, equal to the second entry of N4 and the last entry of w4.
   */
  public static final int[] x6 = new int[] {
    2130970319
  };

  public static final int[] y6 = new int[] {
    16842754, 16842994, 16843087
  };

  public static final int[] C6 = new int[] {
    2130970116, 2130970117, 2130970118, 2130970119, 2130970120, 2130970121, 2130970122, 2130970123,
    2130970124, 2130970125, 2130970126, 2130970127, 2130970128, 2130970129, 2130970130, 2130970131,
    2130970132, 2130970133, 2130970134, 2130970135, 2130970136, 2130970137, 2130970139, 2130970140,
    2130970142, 2130970143, 2130970144
  };

  /**
   * 16 entries in ascending order. Its last four values are shared with D at different slots; see
   * D.
   */
  public static final int[] e7 = new int[] {
    16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
    16843108, 16843692, 16844165, 2130969277, 2130969286, 2130970161, 2130970216
  };

  public static final int[] s7 = new int[] {
    2130970211
  };

  /**
   * 74 entries in ascending order, so slots 0 to 73 are valid. Slot 73 matches the largest value
   * held by any int field in the class.
   */
  public static final int[] u7 = new int[] {
    16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968803, 2130968804,
    2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812,
    2130968813, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969082,
    2130969083, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169,
    2130969170, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969183,
    2130969184, 2130969188, 2130969335, 2130969336, 2130969337, 2130969338, 2130969344, 2130969345,
    2130969346, 2130969347, 2130969871, 2130969872, 2130969873, 2130969874, 2130969875, 2130969887,
    2130969888, 2130969889, 2130969901, 2130969902, 2130969903, 2130969997, 2130970005, 2130970060,
    2130970061, 2130970062, 2130970063, 2130970064, 2130970065, 2130970066, 2130970100, 2130970101,
    2130970102
  };

  /**
   * Three entries. Its slot-0 value also opens P0 and several other arrays; see P0.
   */
  public static final int[] P8 = new int[] {
    16842804, 2130969171, 2130969172
  };

  /**
   * 30 entries. The six values in slots 3 to 8 of a appear here at slots 5 to 10, two places
   * later, so a slot number taken from a reads a different entry here.
   */
  public static final int[] T8 = new int[] {
    16842927, 16843072, 2130968826, 2130968933, 2130968934, 2130969035, 2130969036, 2130969037,
    2130969038, 2130969039, 2130969040, 2130969639, 2130969641, 2130969718, 2130969736, 2130969825,
    2130969826, 2130969899, 2130970095, 2130970097, 2130970098, 2130970254, 2130970258, 2130970259,
    2130970260, 2130970261, 2130970262, 2130970263, 2130970265, 2130970266
  };

  public static final int[] U8 = new int[] {
    16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968718
  };

  public static final int[] V8 = new int[] {
    16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
    16843770, 16843840, 2130970297
  };

  public static final int[] W8 = new int[] {
    16842960, 2130968704, 2130969028, 2130969029, 2130969145, 2130969538, 2130969802, 2130969876,
    2130970058, 2130970298, 2130970300
  };

  public static final int[] X8 = new int[] {
    2130969032, 2130969933, 2130969934, 2130969935, 2130969936
  };

  public static final int[] Y8 = new int[] {
    16842752, 16842970, 2130969853, 2130969856, 2130970227
  };

  public static final int[] Z8 = new int[] {
    16842964, 2130968718, 2130968719
  };

  /**
   * One entry. Its value is slot 0 of r2, s2, u2, b3 and F5, but slot 1 of c3.
   */
  public static final int[] a9 = new int[] {
    16842948
  };

  /**
   * Three entries. Its slot-1 value is slot 0 of g and slot 1 of y6.
   */
  public static final int[] b9 = new int[] {
    16842960, 16842994, 16842995
  };

  /**
   * The only constructor, and private, so no instance can be created outside the class. Because
   * the class is also final, no subclass can be created either. Nothing in the class calls it.
   */
  private R$styleable() {}
}
