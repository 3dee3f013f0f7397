/*
 * Exposes fixed integer values and integer arrays for other code to read; there are no methods,
 * and each field is public, static and final. Every ID_ constant lies between 0 and 71, and values
 * repeat often. Most ID_ constants are literals that the compiler copies into each reading class,
 * while five of them, like every IDS_ array, are filled in by the static block when the class
 * initializes. Each IDS_ array lists its values in strictly ascending order, and many values recur
 * across arrays, so one number can sit at different positions in different arrays. Nothing in this
 * class ties an ID_ constant to a particular IDS_ array.
 */
package app.ids;

/**
 * Only static fields are declared, so readers use AttrIds.NAME directly. Being abstract rules out
 * new AttrIds(), but a subclass could still be made, and it would gain nothing because static
 * fields do not belong to instances.
 */
public abstract class AttrIds {
   /**
    * The theme and theme-overlay attributes that ContextThemeHelper reads, from the libraries' R.
    */
   public static final int theme = androidx.appcompat.R.attr.theme;
   /**
    * This value comes from the material library's generated R, while theme comes from appcompat's,
    * so the two are set independently, and nothing in this class checks that they differ.
    */
   public static final int themeOverlay = com.google.android.material.R.attr.materialThemeOverlay;
   /**
    * ID_A4, ID_G4, ID_L1, ID_M2 and ID_N5 have no initializer here, and Java requires each to be
    * assigned exactly once in the static block. That makes them not constant variables, so other
    * classes read them at run time instead of getting a copy at compile time. Reading any one of
    * them from another class therefore triggers initialization of AttrIds, which also builds every
    * IDS_ array.
    */
   public static final int ID_A4;
   public static final int ID_G4;
   public static final int ID_L1;
   public static final int ID_M2;
   public static final int ID_N5;
   /**
    * This constant, like each ID_ constant with a literal initializer, is a compile-time constant:
    * the compiler copies the value into every class that reads it. Changing a number here has no
    * effect on a reader until that reader is recompiled. Values repeat freely; ID_A, ID_B3, ID_E0,
    * ID_L4 and ID_M3 all equal 6, so a value cannot be traced back to a single name.
    */
   public static final int ID_A = 6;
   /**
    * ID_A0 is 1 and ID_B0 is 3, then the uppercase names ending in 0 climb by one from ID_C0 = 4
    * to ID_Z0 = 27, so no name in that climb holds 2. The lowercase ones climb from ID_a0 = 3 to
    * ID_s0 = 21, and ID_t0 then jumps to 23.
    */
   public static final int ID_A0 = 1;
   public static final int ID_A3 = 5;
   public static final int ID_A5 = 33;
   /**
    * ID_A7 through ID_Z7 climb by one from 29 to 54. Together with ID_a7 to ID_z7, which cover 3
    * to 28, no two names ending in 7 share a value, and ID_a8 = 55 carries the same climb on.
    */
   public static final int ID_A7 = 29;
   public static final int ID_B = 7;
   public static final int ID_B0 = 3;
   public static final int ID_B3 = 6;
   public static final int ID_B4 = 2;
   public static final int ID_B5 = 34;
   public static final int ID_B7 = 30;
   public static final int ID_C = 8;
   public static final int ID_C0 = 4;
   public static final int ID_C3 = 7;
   public static final int ID_C4 = 3;
   public static final int ID_C7 = 31;
   public static final int ID_D = 9;
   public static final int ID_D0 = 5;
   public static final int ID_D3 = 8;
   public static final int ID_D4 = 4;
   public static final int ID_D7 = 32;
   public static final int ID_E = 10;
   public static final int ID_E0 = 6;
   public static final int ID_E3 = 9;
   public static final int ID_E7 = 33;
   public static final int ID_F = 11;
   public static final int ID_F0 = 7;
   /**
    * ID_F2 to ID_K2 take 0 to 5. The next names ending in 2 restart with ID_M2 = 0, set in the
    * static block, and ID_N2 = 1, and climb to ID_Z2 = 13.
    */
   public static final int ID_F2 = 0;
   public static final int ID_F4 = 0;
   public static final int ID_F7 = 34;
   public static final int ID_G = 12;
   public static final int ID_G0 = 8;
   public static final int ID_G2 = 1;
   public static final int ID_G7 = 35;
   public static final int ID_H = 13;
   public static final int ID_H0 = 9;
   public static final int ID_H2 = 2;
   /**
    * ID_H3 to ID_L3 take 0 to 4 and ID_M3 resumes at 6, so this climb skips 5. ID_A3 to ID_E3
    * separately cover 5 to 9.
    */
   public static final int ID_H3 = 0;
   public static final int ID_H4 = 2;
   /**
    * ID_H6 starts a climb by one that runs through ID_R6 = 10 before it starts to skip values.
    */
   public static final int ID_H6 = 0;
   public static final int ID_H7 = 36;
   public static final int ID_I = 14;
   public static final int ID_I0 = 10;
   public static final int ID_I2 = 3;
   public static final int ID_I3 = 1;
   public static final int ID_I4 = 3;
   public static final int ID_I5 = 0;
   public static final int ID_I6 = 1;
   public static final int ID_I7 = 37;
   public static final int ID_J = 15;
   public static final int ID_J0 = 11;
   public static final int ID_J2 = 4;
   public static final int ID_J3 = 2;
   public static final int ID_J4 = 4;
   public static final int ID_J6 = 2;
   public static final int ID_J7 = 38;
   public static final int ID_K = 16;
   public static final int ID_K0 = 12;
   public static final int ID_K2 = 5;
   public static final int ID_K3 = 3;
   public static final int ID_K4 = 5;
   public static final int ID_K6 = 3;
   public static final int ID_K7 = 39;
   public static final int ID_L = 17;
   public static final int ID_L0 = 13;
   public static final int ID_L3 = 4;
   public static final int ID_L4 = 6;
   public static final int ID_L6 = 4;
   public static final int ID_L7 = 40;
   public static final int ID_M = 18;
   public static final int ID_M0 = 14;
   /**
    * ID_M1 = 1 sits next to ID_L1 = 0 from the static block. ID_O1 restarts at 0, and the names up
    * to ID_Z1 climb by one to 11.
    */
   public static final int ID_M1 = 1;
   public static final int ID_M3 = 6;
   public static final int ID_M4 = 7;
   public static final int ID_M6 = 5;
   public static final int ID_M7 = 41;
   public static final int ID_N = 19;
   public static final int ID_N0 = 15;
   public static final int ID_N2 = 1;
   public static final int ID_N3 = 7;
   public static final int ID_N4 = 8;
   public static final int ID_N6 = 6;
   public static final int ID_N7 = 42;
   public static final int ID_O = 20;
   public static final int ID_O0 = 16;
   public static final int ID_O1 = 0;
   public static final int ID_O2 = 2;
   public static final int ID_O3 = 8;
   public static final int ID_O4 = 9;
   public static final int ID_O6 = 7;
   public static final int ID_O7 = 43;
   public static final int ID_P = 21;
   public static final int ID_P0 = 17;
   public static final int ID_P1 = 1;
   public static final int ID_P2 = 3;
   public static final int ID_P3 = 9;
   public static final int ID_P4 = 10;
   public static final int ID_P5 = 0;
   public static final int ID_P6 = 8;
   public static final int ID_P7 = 44;
   public static final int ID_Q0 = 18;
   public static final int ID_Q1 = 2;
   public static final int ID_Q2 = 4;
   public static final int ID_Q3 = 10;
   public static final int ID_Q4 = 11;
   public static final int ID_Q6 = 9;
   public static final int ID_Q7 = 45;
   public static final int ID_R0 = 19;
   public static final int ID_R1 = 3;
   public static final int ID_R2 = 5;
   public static final int ID_R4 = 12;
   public static final int ID_R6 = 10;
   public static final int ID_R7 = 46;
   public static final int ID_S0 = 20;
   public static final int ID_S1 = 4;
   public static final int ID_S2 = 6;
   public static final int ID_S4 = 13;
   /**
    * ID_R6 is 10, ID_S6 jumps to 12 and ID_T6 to 14, so the climb from ID_H6 = 0 skips 11 and 13.
    */
   public static final int ID_S6 = 12;
   public static final int ID_S7 = 47;
   /**
    * ID_T, ID_U and ID_V are 0, 1 and 2, and ID_X, ID_Y and ID_Z repeat those same three values.
    * Code that compares values alone cannot tell the two groups apart.
    */
   public static final int ID_T = 0;
   public static final int ID_T0 = 21;
   public static final int ID_T1 = 5;
   public static final int ID_T2 = 7;
   public static final int ID_T5 = 0;
   public static final int ID_T6 = 14;
   public static final int ID_T7 = 48;
   public static final int ID_U = 1;
   public static final int ID_U0 = 22;
   public static final int ID_U1 = 6;
   public static final int ID_U2 = 8;
   public static final int ID_U3 = 0;
   public static final int ID_U5 = 1;
   public static final int ID_U7 = 49;
   public static final int ID_V = 2;
   public static final int ID_V0 = 23;
   public static final int ID_V1 = 7;
   public static final int ID_V2 = 9;
   public static final int ID_V3 = 1;
   /**
    * ID_V4 to ID_Z4 count 0 to 4, the same values ID_F4 to ID_J4 hold. ID_b4, ID_f4, ID_k4 and
    * ID_z4 are also 0.
    */
   public static final int ID_V4 = 0;
   public static final int ID_V5 = 2;
   public static final int ID_V6 = 0;
   public static final int ID_V7 = 50;
   public static final int ID_W0 = 24;
   public static final int ID_W1 = 8;
   public static final int ID_W2 = 10;
   public static final int ID_W4 = 1;
   public static final int ID_W5 = 3;
   public static final int ID_W7 = 51;
   public static final int ID_X = 0;
   public static final int ID_X0 = 25;
   public static final int ID_X1 = 9;
   public static final int ID_X2 = 11;
   public static final int ID_X3 = 0;
   public static final int ID_X4 = 2;
   public static final int ID_X5 = 4;
   public static final int ID_X6 = 0;
   public static final int ID_X7 = 52;
   public static final int ID_Y = 1;
   public static final int ID_Y0 = 26;
   public static final int ID_Y1 = 10;
   public static final int ID_Y2 = 12;
   public static final int ID_Y3 = 1;
   public static final int ID_Y4 = 3;
   public static final int ID_Y5 = 5;
   public static final int ID_Y6 = 1;
   public static final int ID_Y7 = 53;
   public static final int ID_Z = 2;
   public static final int ID_Z0 = 27;
   public static final int ID_Z1 = 11;
   public static final int ID_Z2 = 13;
   public static final int ID_Z4 = 4;
   public static final int ID_Z5 = 6;
   public static final int ID_Z6 = 2;
   public static final int ID_Z7 = 54;
   public static final int ID_a0 = 3;
   public static final int ID_a1 = 28;
   public static final int ID_a2 = 12;
   public static final int ID_a3 = 14;
   public static final int ID_a5 = 5;
   public static final int ID_a6 = 7;
   /**
    * ID_a7 = 3 starts a climb by one that reaches ID_z7 = 28, just below ID_A7 = 29. ID_q8, ID_r8
    * and ID_s8 hold 0, 1 and 2 beneath it.
    */
   public static final int ID_a7 = 3;
   public static final int ID_a8 = 55;
   public static final int ID_b0 = 4;
   public static final int ID_b1 = 29;
   public static final int ID_b2 = 15;
   public static final int ID_b3 = 15;
   public static final int ID_b4 = 0;
   public static final int ID_b5 = 6;
   public static final int ID_b6 = 8;
   public static final int ID_b7 = 4;
   public static final int ID_b8 = 56;
   public static final int ID_c0 = 5;
   public static final int ID_c1 = 30;
   public static final int ID_c2 = 16;
   public static final int ID_c3 = 16;
   public static final int ID_c4 = 1;
   public static final int ID_c5 = 7;
   public static final int ID_c6 = 9;
   public static final int ID_c7 = 5;
   public static final int ID_c8 = 57;
   public static final int ID_d0 = 6;
   public static final int ID_d1 = 31;
   public static final int ID_d3 = 19;
   public static final int ID_d4 = 2;
   public static final int ID_d5 = 8;
   public static final int ID_d7 = 6;
   public static final int ID_d8 = 58;
   public static final int ID_e0 = 7;
   public static final int ID_e1 = 32;
   public static final int ID_e2 = 0;
   public static final int ID_e3 = 20;
   public static final int ID_e5 = 9;
   public static final int ID_e7 = 7;
   public static final int ID_e8 = 59;
   public static final int ID_f0 = 8;
   public static final int ID_f1 = 33;
   public static final int ID_f3 = 21;
   public static final int ID_f4 = 0;
   public static final int ID_f5 = 10;
   public static final int ID_f6 = 2;
   public static final int ID_f7 = 8;
   /**
    * ID_a8 to ID_e8 climb from 55 to 59, but ID_f8 jumps to 62. The climb then runs by one to
    * ID_o8 = 71, the largest ID_ value, and no ID_ constant holds 60 or 61.
    */
   public static final int ID_f8 = 62;
   public static final int ID_g0 = 9;
   public static final int ID_g1 = 34;
   public static final int ID_g4 = 1;
   public static final int ID_g5 = 11;
   public static final int ID_g6 = 3;
   public static final int ID_g7 = 9;
   public static final int ID_g8 = 63;
   public static final int ID_h0 = 10;
   public static final int ID_h1 = 35;
   public static final int ID_h3 = 0;
   public static final int ID_h4 = 2;
   public static final int ID_h5 = 12;
   public static final int ID_h6 = 4;
   public static final int ID_h7 = 10;
   public static final int ID_h8 = 64;
   public static final int ID_i0 = 11;
   public static final int ID_i1 = 36;
   public static final int ID_i3 = 1;
   public static final int ID_i5 = 13;
   public static final int ID_i6 = 5;
   public static final int ID_i7 = 11;
   public static final int ID_i8 = 65;
   public static final int ID_j0 = 12;
   public static final int ID_j1 = 37;
   public static final int ID_j2 = 0;
   public static final int ID_j3 = 2;
   public static final int ID_j5 = 14;
   public static final int ID_j6 = 6;
   public static final int ID_j7 = 12;
   public static final int ID_j8 = 66;
   public static final int ID_k0 = 13;
   /**
    * ID_j1 is 37 and ID_k1 jumps to 39, so the climb from ID_a1 = 28 to ID_m1 = 41 skips 38.
    */
   public static final int ID_k1 = 39;
   public static final int ID_k2 = 1;
   public static final int ID_k3 = 3;
   public static final int ID_k4 = 0;
   public static final int ID_k5 = 15;
   public static final int ID_k7 = 13;
   public static final int ID_k8 = 67;
   public static final int ID_l0 = 14;
   public static final int ID_l1 = 40;
   public static final int ID_l2 = 2;
   public static final int ID_l4 = 1;
   public static final int ID_l5 = 16;
   public static final int ID_l7 = 14;
   public static final int ID_l8 = 68;
   public static final int ID_m0 = 15;
   public static final int ID_m1 = 41;
   public static final int ID_m3 = 1;
   public static final int ID_m4 = 2;
   public static final int ID_m5 = 17;
   public static final int ID_m7 = 15;
   public static final int ID_m8 = 69;
   public static final int ID_n0 = 16;
   public static final int ID_n3 = 2;
   public static final int ID_n4 = 3;
   public static final int ID_n5 = 18;
   public static final int ID_n6 = 0;
   public static final int ID_n7 = 16;
   public static final int ID_n8 = 70;
   public static final int ID_o0 = 17;
   public static final int ID_o3 = 3;
   public static final int ID_o4 = 4;
   public static final int ID_o5 = 19;
   public static final int ID_o6 = 1;
   public static final int ID_o7 = 17;
   public static final int ID_o8 = 71;
   public static final int ID_p0 = 18;
   public static final int ID_p3 = 4;
   public static final int ID_p5 = 20;
   public static final int ID_p6 = 2;
   public static final int ID_p7 = 18;
   public static final int ID_q0 = 19;
   public static final int ID_q1 = 0;
   public static final int ID_q3 = 6;
   public static final int ID_q5 = 21;
   public static final int ID_q6 = 3;
   public static final int ID_q7 = 19;
   public static final int ID_q8 = 0;
   public static final int ID_r0 = 20;
   public static final int ID_r1 = 1;
   public static final int ID_r3 = 7;
   public static final int ID_r5 = 22;
   public static final int ID_r6 = 4;
   public static final int ID_r7 = 20;
   public static final int ID_r8 = 1;
   public static final int ID_s0 = 21;
   public static final int ID_s3 = 8;
   public static final int ID_s5 = 23;
   public static final int ID_s6 = 5;
   public static final int ID_s7 = 21;
   public static final int ID_s8 = 2;
   public static final int ID_t0 = 23;
   public static final int ID_t1 = 0;
   public static final int ID_t3 = 9;
   public static final int ID_t5 = 24;
   public static final int ID_t6 = 6;
   public static final int ID_t7 = 22;
   /**
    * ID_u to ID_z are 0 to 5, and ID_A continues at 6, climbing by one to ID_P = 21.
    */
   public static final int ID_u = 0;
   public static final int ID_u1 = 1;
   public static final int ID_u5 = 25;
   public static final int ID_u6 = 7;
   public static final int ID_u7 = 23;
   public static final int ID_v = 1;
   public static final int ID_v1 = 2;
   public static final int ID_v3 = 0;
   public static final int ID_v5 = 26;
   public static final int ID_v6 = 8;
   public static final int ID_v7 = 24;
   public static final int ID_w = 2;
   public static final int ID_w3 = 1;
   public static final int ID_w5 = 27;
   public static final int ID_w6 = 9;
   public static final int ID_w7 = 25;
   public static final int ID_x = 3;
   public static final int ID_x3 = 2;
   /**
    * ID_w5 is 27 and ID_x5 jumps to 30, so the climb that goes on through ID_z5 = 32, ID_A5 = 33
    * and ID_B5 = 34 has no name for 28 or 29.
    */
   public static final int ID_x5 = 30;
   public static final int ID_x7 = 26;
   public static final int ID_y = 4;
   public static final int ID_y3 = 3;
   public static final int ID_y5 = 31;
   public static final int ID_y7 = 27;
   public static final int ID_z = 5;
   public static final int ID_z0 = 0;
   public static final int ID_z3 = 4;
   public static final int ID_z4 = 0;
   public static final int ID_z5 = 32;
   public static final int ID_z7 = 28;
   /**
    * Each array field is a blank final assigned once in the static block. Final fixes only which
    * array the field points to. Every reader gets the same instance, so an element written through
    * one reference is seen by all other readers.
    */
   public static final int[] IDS_a;
   public static final int[] IDS_b;
   public static final int[] IDS_c;
   public static final int[] IDS_d;
   public static final int[] IDS_e;
   public static final int[] IDS_f;
   public static final int[] IDS_g;
   public static final int[] IDS_h;
   public static final int[] IDS_i;
   public static final int[] IDS_j;
   public static final int[] IDS_k;
   public static final int[] IDS_l;
   public static final int[] IDS_m;
   public static final int[] IDS_n;
   public static final int[] IDS_o;
   public static final int[] IDS_p;
   public static final int[] IDS_q;
   public static final int[] IDS_r;
   public static final int[] IDS_s;
   public static final int[] IDS_t;
   public static final int[] IDS_Q;
   public static final int[] IDS_R;
   public static final int[] IDS_S;
   public static final int[] IDS_W;
   public static final int[] IDS_u0;
   public static final int[] IDS_v0;
   public static final int[] IDS_w0;
   public static final int[] IDS_x0;
   public static final int[] IDS_y0;
   public static final int[] IDS_n1;
   public static final int[] IDS_o1;
   public static final int[] IDS_p1;
   public static final int[] IDS_s1;
   public static final int[] IDS_w1;
   public static final int[] IDS_x1;
   public static final int[] IDS_y1;
   public static final int[] IDS_z1;
   public static final int[] IDS_A1;
   public static final int[] IDS_B1;
   public static final int[] IDS_C1;
   public static final int[] IDS_D1;
   public static final int[] IDS_E1;
   public static final int[] IDS_F1;
   public static final int[] IDS_G1;
   public static final int[] IDS_H1;
   public static final int[] IDS_I1;
   public static final int[] IDS_J1;
   public static final int[] IDS_K1;
   public static final int[] IDS_N1;
   public static final int[] IDS_d2;
   public static final int[] IDS_f2;
   public static final int[] IDS_g2;
   public static final int[] IDS_h2;
   public static final int[] IDS_i2;
   public static final int[] IDS_m2;
   public static final int[] IDS_n2;
   public static final int[] IDS_o2;
   public static final int[] IDS_p2;
   public static final int[] IDS_q2;
   public static final int[] IDS_r2;
   public static final int[] IDS_s2;
   public static final int[] IDS_t2;
   public static final int[] IDS_u2;
   public static final int[] IDS_v2;
   public static final int[] IDS_w2;
   public static final int[] IDS_x2;
   public static final int[] IDS_y2;
   public static final int[] IDS_z2;
   public static final int[] IDS_A2;
   public static final int[] IDS_B2;
   public static final int[] IDS_C2;
   public static final int[] IDS_D2;
   public static final int[] IDS_E2;
   public static final int[] IDS_L2;
   public static final int[] IDS_g3;
   public static final int[] IDS_l3;
   public static final int[] IDS_u3;
   public static final int[] IDS_F3;
   public static final int[] IDS_G3;
   public static final int[] IDS_R3;
   public static final int[] IDS_S3;
   public static final int[] IDS_T3;
   public static final int[] IDS_W3;
   public static final int[] IDS_Z3;
   public static final int[] IDS_a4;
   public static final int[] IDS_e4;
   public static final int[] IDS_i4;
   public static final int[] IDS_j4;
   public static final int[] IDS_p4;
   public static final int[] IDS_q4;
   public static final int[] IDS_r4;
   public static final int[] IDS_s4;
   public static final int[] IDS_t4;
   public static final int[] IDS_u4;
   public static final int[] IDS_v4;
   public static final int[] IDS_w4;
   public static final int[] IDS_x4;
   public static final int[] IDS_y4;
   public static final int[] IDS_E4;
   public static final int[] IDS_T4;
   public static final int[] IDS_U4;
   public static final int[] IDS_C5;
   public static final int[] IDS_D5;
   public static final int[] IDS_E5;
   public static final int[] IDS_F5;
   public static final int[] IDS_G5;
   public static final int[] IDS_H5;
   public static final int[] IDS_J5;
   public static final int[] IDS_K5;
   public static final int[] IDS_L5;
   public static final int[] IDS_M5;
   public static final int[] IDS_O5;
   public static final int[] IDS_Q5;
   public static final int[] IDS_R5;
   public static final int[] IDS_S5;
   public static final int[] IDS_d6;
   public static final int[] IDS_e6;
   public static final int[] IDS_k6;
   public static final int[] IDS_l6;
   public static final int[] IDS_m6;
   public static final int[] IDS_x6;
   public static final int[] IDS_y6;
   public static final int[] IDS_z6;
   public static final int[] IDS_A6;
   public static final int[] IDS_B6;
   public static final int[] IDS_C6;
   public static final int[] IDS_D6;
   public static final int[] IDS_E6;
   public static final int[] IDS_F6;
   public static final int[] IDS_G6;
   public static final int[] IDS_U6;
   public static final int[] IDS_W6;
   public static final int[] IDS_p8;
   public static final int[] IDS_t8;
   public static final int[] IDS_u8;
   public static final int[] IDS_v8;
   public static final int[] IDS_w8;
   public static final int[] IDS_x8;
   public static final int[] IDS_y8;
   public static final int[] IDS_z8;
   public static final int[] IDS_A8;
   public static final int[] IDS_B8;

   static {
      // The JVM runs this block once when the class initializes, before outside code reads any
      // field it sets, and makes other threads wait until it finishes. No array refers to another,
      // so the order of the assignments does not change any value. ID_G4 = 1 sits between ID_F4 =
      // 0 and ID_H4 = 2. ID_M2 = 0 sits just below ID_N2 = 1 through ID_Z2 = 13, so each one fills
      // a step in a climb by one.
      ID_A4 = 1;
      ID_G4 = 1;
      ID_L1 = 0;
      ID_M2 = 0;
      ID_N5 = 0;
      // There are 29 values in ascending order, from 2130968654 to 2130969840. The six consecutive
      // values 2130968913 to 2130968918 also appear, in the same order, inside IDS_t8.
      IDS_a = new int[]{2130968654, 2130968661, 2130968662, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130968957, 2130968984, 2130968985, 2130969018, 2130969143, 2130969151, 2130969157, 2130969158, 2130969162, 2130969182, 2130969206, 2130969330, 2130969460, 2130969514, 2130969533, 2130969534, 2130969683, 2130969687, 2130969826, 2130969840};
      // The single value 16842931 is also the first element of IDS_F1, IDS_z2 and IDS_U4.
      IDS_b = new int[]{16842931};
      IDS_c = new int[]{16843071};
      // This array and IDS_n are separate zero-length instances. A loop over either runs zero
      // times, and reading index 0 throws ArrayIndexOutOfBoundsException.
      IDS_d = new int[0];
      // Five of these six values also appear in IDS_a. Only 2130968815 does not, so the shared
      // values shift to different positions; 2130969143, for example, is at index 3 here.
      IDS_e = new int[]{2130968654, 2130968661, 2130968815, 2130969143, 2130969687, 2130969840};
      IDS_f = new int[]{2130969049, 2130969188};
      IDS_g = new int[]{16842994, 2130968728, 2130968731, 2130969319, 2130969320, 2130969456, 2130969622, 2130969630};
      // The contents are identical to IDS_z6, but the two are different arrays. == between them is
      // false, and writing into one leaves the other unchanged.
      IDS_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
      IDS_i = new int[]{16842960, 16843161};
      // 16843161 ends IDS_i, starts this array and is the only value in IDS_A6.
      IDS_j = new int[]{16843161, 16843849, 16843850, 16843851};
      // 2130969018, the only value in IDS_I1, sits at index 3 here, after three values from the
      // lower band.
      IDS_k = new int[]{16842964, 16843919, 16844096, 2130969018, 2130969050, 2130969308, 2130969309, 2130969310, 2130969673};
      // The gaps in this run are filled elsewhere: 2130969666 appears in IDS_F3, and 2130969667
      // and 2130969668 make up IDS_R3.
      IDS_l = new int[]{2130969664, 2130969665, 2130969669, 2130969670};
      IDS_m = new int[]{2130969304, 2130969305, 2130969306};
      IDS_n = new int[0];
      IDS_o = new int[]{16843033, 2130969653, 2130969823, 2130969824};
      IDS_p = new int[]{16843074, 2130969817, 2130969818, 2130969819};
      IDS_q = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
      // There are 22 values. Its 2130969120 and 2130969129, and its last two, 2130969736 and
      // 2130969791, are also the last four values of IDS_G6.
      IDS_r = new int[]{16842804, 2130968648, 2130968649, 2130968650, 2130968651, 2130968652, 2130968997, 2130968998, 2130968999, 2130969000, 2130969002, 2130969003, 2130969004, 2130969005, 2130969022, 2130969084, 2130969120, 2130969129, 2130969233, 2130969312, 2130969736, 2130969791};
      // There are 127 values: two below 16843000, then a long ascending stretch starting at
      // 2130968578. The consecutive run 2130968578 to 2130968590 is followed by 2130968592, so
      // 2130968591 is absent here; it appears in IDS_q4.
      IDS_s = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968615, 2130968622, 2130968623, 2130968624, 2130968625, 2130968646, 2130968701, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968733, 2130968734, 2130968761, 2130968772, 2130968828, 2130968829, 2130968830, 2130968833, 2130968834, 2130968835, 2130968838, 2130968868, 2130968870, 2130968893, 2130968928, 2130968975, 2130968980, 2130968981, 2130968987, 2130968992, 2130969009, 2130969010, 2130969014, 2130969015, 2130969017, 2130969157, 2130969176, 2130969315, 2130969316, 2130969317, 2130969318, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969489, 2130969490, 2130969491, 2130969513, 2130969515, 2130969541, 2130969543, 2130969544, 2130969545, 2130969570, 2130969575, 2130969577, 2130969578, 2130969641, 2130969642, 2130969699, 2130969759, 2130969761, 2130969762, 2130969763, 2130969765, 2130969766, 2130969767, 2130969768, 2130969779, 2130969780, 2130969843, 2130969844, 2130969846, 2130969847, 2130969885, 2130969900, 2130969901, 2130969902, 2130969903, 2130969904, 2130969905, 2130969906, 2130969907, 2130969908, 2130969909};
      // There are 22 values. The first, 2130968655, falls between IDS_a's 2130968654 and the run
      // that makes up IDS_C2.
      IDS_t = new int[]{2130968655, 2130968665, 2130968666, 2130968667, 2130968668, 2130968669, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130969159, 2130969160, 2130969387, 2130969467, 2130969469, 2130969883, 2130969884};
      // 2130969855, 2130969858 and 2130969863 interleave with values that IDS_k6 and IDS_Z3 hold
      // from the same range.
      IDS_Q = new int[]{16843065, 2130969148, 2130969183, 2130969400, 2130969614, 2130969616, 2130969855, 2130969858, 2130969863};
      // There are 17 values. 2130969482, 2130969484 and 2130969485 also appear in IDS_W and
      // IDS_r2, which both add 2130969488.
      IDS_R = new int[]{2130968620, 2130968663, 2130969018, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969152, 2130969395, 2130969459, 2130969482, 2130969484, 2130969485, 2130969555};
      IDS_S = new int[]{16843072, 2130968903, 2130969200};
      // There are 24 values. The run 2130968686 to 2130968695 skips 2130968691, which is the only
      // value in IDS_O5.
      IDS_W = new int[]{16843039, 16843040, 16843840, 2130968663, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968692, 2130968693, 2130968694, 2130968695, 2130969137, 2130969336, 2130969337, 2130969338, 2130969482, 2130969484, 2130969485, 2130969488, 2130969600, 2130969608, 2130969613};
      IDS_u0 = new int[]{2130968629};
      IDS_v0 = new int[]{2130969540, 2130969611};
      // The first value, 16843071, is the only value in IDS_c, and the second, 16843072, starts
      // IDS_S. The stretch 2130968919 to 2130968925 lacks 2130968921 and 2130968924, which IDS_d6
      // includes.
      IDS_w0 = new int[]{16843071, 16843072, 2130968737, 2130968738, 2130968739, 2130968741, 2130968742, 2130968743, 2130968919, 2130968920, 2130968922, 2130968923, 2130968925};
      IDS_x0 = new int[]{16843016, 2130968758, 2130968759, 2130968760};
      // There are 42 values, ending with the pair 2130969600 and 2130969608 (the contents of
      // IDS_W3) followed by three higher values.
      IDS_y0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968764, 2130968765, 2130968769, 2130968770, 2130968773, 2130968774, 2130968775, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968788, 2130968789, 2130968790, 2130968792, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130969036, 2130969149, 2130969163, 2130969168, 2130969557, 2130969600, 2130969608, 2130969618, 2130969781, 2130969796};
      // 2130969579 and 2130969633 are shared with IDS_g3, where they are the last two entries.
      IDS_n1 = new int[]{2130968763, 2130968784, 2130968785, 2130968786, 2130969579, 2130969631, 2130969633};
      IDS_o1 = new int[]{2130969184, 2130969186, 2130969187};
      IDS_p1 = new int[]{2130968804, 2130968807};
      // The consecutive values 2130968804 to 2130968807 are split across arrays: IDS_p1 holds the
      // first and last, this array the second, and IDS_i4 the third. 2130969367 here is also the
      // only value in IDS_H5.
      IDS_s1 = new int[]{2130968805, 2130969367, 2130969580};
      // There are 24 values. Across 2130969826 to 2130969842 they interleave with IDS_t8: this
      // array holds 828, 829, 836, 839 and 842 at the end of that range, while IDS_t8 holds 830 to
      // 835, 837 and 838.
      IDS_w1 = new int[]{2130968819, 2130968820, 2130968821, 2130968926, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969067, 2130969131, 2130969390, 2130969564, 2130969566, 2130969674, 2130969826, 2130969828, 2130969829, 2130969836, 2130969839, 2130969842};
      IDS_x1 = new int[]{2130969242, 2130969243};
      IDS_y1 = new int[]{16843173, 16843551, 16844359, 2130968630, 2130969229};
      IDS_z1 = new int[]{16843015, 2130968725, 2130968735, 2130968736};
      // There are 124 values. Like IDS_B1, IDS_D1 and IDS_x2, it contains the unbroken runs
      // 2130969244 to 2130969261 and 2130969291 to 2130969299. 2130969290 is absent from all four
      // and appears instead in IDS_F1.
      IDS_A1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968634, 2130968637, 2130968681, 2130968682, 2130968683, 2130968756, 2130968908, 2130968909, 2130968996, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969139, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969302, 2130969307, 2130969450, 2130969451, 2130969497, 2130969505, 2130969511, 2130969535, 2130969536, 2130969537, 2130969866, 2130969868, 2130969870, 2130969890};
      // There are 115 values. Unlike IDS_A1 and IDS_D1, it also holds 2130969236 and 2130969303,
      // and it has no values above 2130969307.
      IDS_B1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968681, 2130968682, 2130968683, 2130968756, 2130968796, 2130968797, 2130968798, 2130968799, 2130968800, 2130968905, 2130968908, 2130968909, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969139, 2130969236, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969302, 2130969303, 2130969307};
      IDS_C1 = new int[]{2130968911, 2130969510};
      // There are 122 values. Where IDS_A1 and IDS_B1 run without a break from 2130969244 to
      // 2130969289, this array skips 2130969262 and 2130969285.
      IDS_D1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968634, 2130968637, 2130968681, 2130968682, 2130968683, 2130968756, 2130968904, 2130968908, 2130968909, 2130968974, 2130968996, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969139, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969286, 2130969287, 2130969288, 2130969289, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969302, 2130969307, 2130969450, 2130969451, 2130969497, 2130969505, 2130969511, 2130969537, 2130969868, 2130969870};
      IDS_E1 = new int[]{2130969228, 2130969672};
      IDS_F1 = new int[]{16842931, 2130969239, 2130969240, 2130969241, 2130969290, 2130969300, 2130969301};
      // The run 2130968951 to 2130968960 lacks 2130968957, which IDS_a holds.
      IDS_G1 = new int[]{2130968644, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968958, 2130968959, 2130968960, 2130969397};
      IDS_H1 = new int[]{2130968642, 2130968643, 2130968680, 2130968827, 2130969001, 2130969136, 2130969640, 2130969802};
      // This one value, 2130969018, recurs in IDS_a, IDS_k, IDS_R, IDS_J1, IDS_N1, IDS_L2, IDS_E4,
      // IDS_U4, IDS_Q5 and IDS_m6, at a different index in most of them.
      IDS_I1 = new int[]{2130969018};
      IDS_J1 = new int[]{2130968818, 2130969018, 2130969060, 2130969061, 2130969149, 2130969618, 2130969623};
      IDS_K1 = new int[]{2130968684, 2130968685};
      IDS_N1 = new int[]{16842766, 2130968663, 2130968664, 2130968700, 2130969018, 2130969036, 2130969075, 2130969076, 2130969149, 2130969161, 2130969389, 2130969531, 2130969557, 2130969600, 2130969608, 2130969618, 2130969878};
      // It holds only 2130968684, which is also the first of IDS_K1's two values.
      IDS_d2 = new int[]{2130968684};
      IDS_f2 = new int[]{2130969217, 2130969313};
      IDS_g2 = new int[]{2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127};
      IDS_h2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969119, 2130969128, 2130969129, 2130969130, 2130969875};
      IDS_i2 = new int[]{16843017, 16843264, 2130969133};
      // IDS_n2 is this array without its middle value. 16842961 therefore sits at index 2 here but
      // at index 1 in IDS_n2, so a position valid for one array does not carry over to the other.
      IDS_m2 = new int[]{16842755, 16842960, 16842961};
      IDS_n2 = new int[]{16842755, 16842961};
      IDS_o2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
      IDS_p2 = new int[]{16843173, 16844052};
      IDS_q2 = new int[]{2130968632, 2130968697, 2130968719, 2130968927, 2130968948, 2130969177, 2130969178, 2130969179, 2130969180, 2130969480, 2130969559, 2130969560, 2130969561, 2130969892};
      // All seven values appear in IDS_W in the same order, though at later positions there.
      IDS_r2 = new int[]{2130969336, 2130969337, 2130969338, 2130969482, 2130969484, 2130969485, 2130969488};
      IDS_s2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968950, 2130969135, 2130969450, 2130969452, 2130969866, 2130969868, 2130969870};
      // This array and IDS_v2 both have 21 values and share their first 16. This one ends with
      // 2130969894 to 2130969898, while IDS_v2 ends one lower, with 2130969893 to 2130969897.
      IDS_t2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968950, 2130969135, 2130969450, 2130969452, 2130969868, 2130969870, 2130969894, 2130969895, 2130969896, 2130969897, 2130969898};
      IDS_u2 = new int[]{2130968950, 2130968996, 2130969135, 2130969226, 2130969452, 2130969497, 2130969499, 2130969500, 2130969501, 2130969502, 2130969634, 2130969868};
      IDS_v2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968950, 2130969135, 2130969450, 2130969452, 2130969868, 2130969870, 2130969893, 2130969894, 2130969895, 2130969896, 2130969897};
      IDS_w2 = new int[]{2130969135, 2130969452, 2130969453, 2130969454, 2130969470, 2130969472, 2130969473, 2130969872, 2130969873, 2130969874, 2130969887, 2130969888, 2130969889};
      // There are 76 values. The long run from 2130969244 skips 2130969278, which IDS_A1 and
      // IDS_B1 include.
      IDS_x2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968681, 2130968682, 2130968683, 2130968756, 2130968908, 2130968909, 2130969139, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969302, 2130969307, 2130969388, 2130969392, 2130969399, 2130969403};
      IDS_y2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968985, 2130968990, 2130969393, 2130969617};
      IDS_z2 = new int[]{16842931, 16842996, 16842997, 16843137};
      IDS_A2 = new int[]{2130969181, 2130969185};
      IDS_B2 = new int[]{16843436, 16843437};
      // These four consecutive values fill the middle of a span split over several arrays:
      // 2130968654 and 2130968661 to 2130968662 are in IDS_a, 2130968655 is in IDS_t, and
      // 2130968660 is in IDS_m6.
      IDS_C2 = new int[]{2130968656, 2130968657, 2130968658, 2130968659};
      // These six consecutive values continue directly from 2130969336 to 2130969338, which IDS_W
      // and IDS_r2 hold.
      IDS_D2 = new int[]{2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344};
      IDS_E2 = new int[]{16843296, 16843916, 2130969626, 2130969627, 2130969628, 2130969629};
      // There are 22 values, and they include all three values of IDS_z8: 16842964, 2130968663 and
      // 2130968664.
      IDS_L2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968663, 2130968664, 2130968936, 2130969018, 2130969162, 2130969164, 2130969165, 2130969166, 2130969169, 2130969170, 2130969557, 2130969600, 2130969608, 2130969675, 2130969676, 2130969841};
      IDS_g3 = new int[]{16842766, 2130968762, 2130969579, 2130969633};
      // The last value, 2130969912, is the highest literal in the class and still below
      // Integer.MAX_VALUE (2147483647), so every literal fits in int.
      IDS_l3 = new int[]{16843277, 2130968961, 2130968962, 2130968963, 2130968964, 2130969466, 2130969542, 2130969910, 2130969911, 2130969912};
      IDS_u3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969198, 2130969210, 2130969211, 2130969218, 2130969219, 2130969223};
      IDS_F3 = new int[]{16843237, 2130968740, 2130968764, 2130968766, 2130968767, 2130968768, 2130968769, 2130969557, 2130969600, 2130969608, 2130969666, 2130969675, 2130969676};
      IDS_G3 = new int[]{16843015, 2130968725, 2130968727, 2130968729, 2130968730, 2130968735, 2130968755, 2130968771, 2130969039, 2130969046, 2130969880};
      IDS_R3 = new int[]{2130969667, 2130969668};
      IDS_S3 = new int[]{2130968986, 2130968988, 2130968989, 2130968991, 2130969234};
      IDS_T3 = new int[]{2130968735, 2130969880};
      // This pair also appears inside IDS_W, IDS_y0, IDS_N1, IDS_L2, IDS_F3, IDS_U4, IDS_d6,
      // IDS_e6, IDS_m6 and IDS_W6, at a different index in most of them.
      IDS_W3 = new int[]{2130969600, 2130969608};
      IDS_Z3 = new int[]{2130969805, 2130969806, 2130969807, 2130969859, 2130969860, 2130969861};
      // The array differs from IDS_e4 only in its first value; the shared 16844159 and 2130969312
      // stay at indexes 1 and 2 in both.
      IDS_a4 = new int[]{16843958, 16844159, 2130969312};
      IDS_e4 = new int[]{16842804, 16844159, 2130969312};
      IDS_i4 = new int[]{2130968806, 2130969227};
      IDS_j4 = new int[]{2130969331, 2130969334, 2130969459, 2130969684, 2130969827};
      // Five of these six values appear in IDS_q4. The last, 16843232, does not: IDS_q4 goes
      // straight from 16843231 to 16843233.
      IDS_p4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
      IDS_q4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968631, 2130968912, 2130969169, 2130969170, 2130969468, 2130969615, 2130969849};
      IDS_r4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969530, 2130969677};
      IDS_s4 = new int[]{2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409};
      IDS_t4 = new int[]{2130968634, 2130968637, 2130968996, 2130969449, 2130969451, 2130969497, 2130969535, 2130969536, 2130969537, 2130969868};
      // 2130969470 to 2130969474 are split: this array holds the second and fifth, and IDS_w2
      // holds the first, third and fourth.
      IDS_u4 = new int[]{2130969471, 2130969474};
      IDS_v4 = new int[]{2130968640, 2130968949, 2130969236, 2130969410, 2130969450, 2130969619};
      IDS_w4 = new int[]{2130968965, 2130969237};
      IDS_x4 = new int[]{2130969733, 2130969734, 2130969735};
      IDS_y4 = new int[]{16843093, 16843097, 16843173, 2130969335, 2130969600};
      // There are 14 values, seven of which (2130969018, 197, 202, 203, 209, 223 and 394 in the
      // last digits) also appear among the 35 values of IDS_U4.
      IDS_E4 = new int[]{2130968663, 2130969018, 2130969196, 2130969197, 2130969202, 2130969203, 2130969207, 2130969208, 2130969209, 2130969221, 2130969222, 2130969223, 2130969232, 2130969394};
      IDS_T4 = new int[]{2130969142, 2130969205, 2130969396, 2130969482, 2130969488};
      IDS_U4 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968703, 2130968988, 2130968989, 2130969007, 2130969018, 2130969142, 2130969197, 2130969199, 2130969201, 2130969202, 2130969203, 2130969204, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969220, 2130969223, 2130969224, 2130969394, 2130969600, 2130969608, 2130969678, 2130969679, 2130969680, 2130969681, 2130969850};
      IDS_C5 = new int[]{2130968803, 2130969732};
      IDS_D5 = new int[]{2130968645, 2130968993, 2130968994, 2130968995, 2130969311, 2130969384, 2130969391, 2130969455, 2130969464, 2130969476, 2130969558, 2130969648, 2130969649, 2130969650, 2130969651, 2130969652, 2130969851, 2130969852, 2130969853};
      IDS_E5 = new int[]{16843126, 16843465, 2130969479};
      IDS_F5 = new int[]{2130969663};
      IDS_G5 = new int[]{16842972, 16843551, 2130969278, 2130969450, 2130969890};
      IDS_H5 = new int[]{2130969367};
      IDS_J5 = new int[]{2130969401, 2130969882};
      IDS_K5 = new int[]{2130969481, 2130969487};
      IDS_L5 = new int[]{16842948, 16842987, 16842993, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969238, 2130969556, 2130969639, 2130969654};
      IDS_M5 = new int[]{2130969190};
      // 2130968691 is the value missing from IDS_W's run 2130968686 to 2130968695.
      IDS_O5 = new int[]{2130968691};
      IDS_Q5 = new int[]{16842804, 16843087, 16843088, 2130968966, 2130968968, 2130969018, 2130969132, 2130969150, 2130969459, 2130969675, 2130969676, 2130969825};
      // There are 27 values. They share 16842804, 16843087, 16843088 and 2130969150 with IDS_Q5.
      // Here 2130968967 sits between the 2130968966 and 2130968968 that IDS_Q5 holds.
      IDS_R5 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968635, 2130968636, 2130968647, 2130968808, 2130968902, 2130968967, 2130969138, 2130969142, 2130969150, 2130969171, 2130969235, 2130969538, 2130969539, 2130969567, 2130969568, 2130969569, 2130969682, 2130969691, 2130969879, 2130969891};
      IDS_S5 = new int[]{2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941};
      // Unlike IDS_w0, this array has the whole run 2130968919 to 2130968925, followed by four
      // higher values.
      IDS_d6 = new int[]{2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130969600, 2130969608, 2130969675, 2130969676};
      IDS_e6 = new int[]{16843039, 16843040, 16843840, 2130968663, 2130968686, 2130968930, 2130969600, 2130969608};
      // There are 25 values. Around 2130969803 to 2130969810 it holds all but 805, 806 and 807,
      // which make up the first half of IDS_Z3.
      IDS_k6 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969140, 2130969141, 2130969230, 2130969231, 2130969402, 2130969803, 2130969804, 2130969808, 2130969809, 2130969810, 2130969814, 2130969815, 2130969816, 2130969820, 2130969821, 2130969822, 2130969855, 2130969856, 2130969857, 2130969862};
      IDS_l6 = new int[]{2130969636, 2130969637, 2130969638};
      IDS_m6 = new int[]{16843039, 2130968612, 2130968638, 2130968660, 2130968663, 2130968664, 2130969018, 2130969385, 2130969600, 2130969608};
      IDS_x6 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969514};
      IDS_y6 = new int[]{16842960, 2130968910};
      IDS_z6 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
      IDS_A6 = new int[]{16843161};
      IDS_B6 = new int[]{2130968969};
      IDS_C6 = new int[]{16843044, 16843045, 16843074, 2130969621, 2130969647, 2130969695, 2130969696, 2130969700, 2130969811, 2130969812, 2130969813, 2130969854, 2130969864, 2130969865};
      IDS_D6 = new int[]{2130969880};
      IDS_E6 = new int[]{16842754, 16842994, 16843087};
      // There are 27 values, covering 2130969703 to 2130969731 except 2130969725 and 2130969728.
      IDS_F6 = new int[]{2130969703, 2130969704, 2130969705, 2130969706, 2130969707, 2130969708, 2130969709, 2130969710, 2130969711, 2130969712, 2130969713, 2130969714, 2130969715, 2130969716, 2130969717, 2130969718, 2130969719, 2130969720, 2130969721, 2130969722, 2130969723, 2130969724, 2130969726, 2130969727, 2130969729, 2130969730, 2130969731};
      // There are 16 values: 12 from the lower band followed by four that IDS_r also holds.
      IDS_G6 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969120, 2130969129, 2130969736, 2130969791};
      IDS_U6 = new int[]{2130969786};
      // There are 72 values, the last three being the consecutive 2130969688 to 2130969690.
      IDS_W6 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969047, 2130969048, 2130969051, 2130969144, 2130969145, 2130969146, 2130969147, 2130969153, 2130969154, 2130969155, 2130969156, 2130969492, 2130969493, 2130969494, 2130969495, 2130969496, 2130969507, 2130969508, 2130969509, 2130969527, 2130969528, 2130969529, 2130969600, 2130969608, 2130969656, 2130969657, 2130969658, 2130969659, 2130969660, 2130969661, 2130969662, 2130969688, 2130969689, 2130969690};
      IDS_p8 = new int[]{16842804, 2130969034, 2130969035};
      // There are 30 values, with 2130968913 to 2130968918 matching a run in IDS_a.
      IDS_t8 = new int[]{16842927, 16843072, 2130968726, 2130968816, 2130968817, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130969330, 2130969333, 2130969386, 2130969394, 2130969457, 2130969458, 2130969514, 2130969683, 2130969685, 2130969686, 2130969826, 2130969830, 2130969831, 2130969832, 2130969833, 2130969834, 2130969835, 2130969837, 2130969838};
      IDS_u8 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968663};
      IDS_v8 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969866};
      IDS_w8 = new int[]{16842960, 2130968653, 2130968906, 2130968907, 2130969012, 2130969237, 2130969447, 2130969497, 2130969655, 2130969867, 2130969869};
      // The first value, 2130968910, is also the second and last value of IDS_y6.
      IDS_x8 = new int[]{2130968910, 2130969551, 2130969552, 2130969553, 2130969554};
      IDS_y8 = new int[]{16842752, 16842970, 2130969483, 2130969486, 2130969801};
      IDS_z8 = new int[]{16842964, 2130968663, 2130968664};
      // 16842948 is also the first value of IDS_A1, IDS_B1, IDS_D1, IDS_x2 and IDS_L5.
      IDS_A8 = new int[]{16842948};
      // This is the last array built, and nothing after it in the block depends on it. 16842994 is
      // also the first value of IDS_g and the second of IDS_E6.
      IDS_B8 = new int[]{16842960, 16842994, 16842995};
   }
}
