/*
 * A 4x4 float matrix stored as a flat 16-element array, where element 4*r+c holds the value passed
 * as m<r><c>. translate and mulVector3 treat elements 12–14 as the translation, so a point is read
 * as the row vector (x, y, z, 1) multiplied from the left. identity, zero and translate change the
 * matrix in place and return it for chaining. mulMatrix and inverse always build a new Matrix4F
 * and leave both operands as they were. The inverse uses 2x2 minors of the top and bottom row
 * pairs and falls back to an all-zero matrix when the determinant is near zero.
 */
package com.ixvovo.ucam.modules.magiclens.math;

public class Matrix4F {
    /**
     * Public and writable; any code holding the matrix can change its values directly.
     */
    public float[] entity;
    /**
     * A single shared, mutable instance. Calling translate or zero on it changes it for every
     * user, so copy it with the copy constructor before changing anything.
     */
    public static final Matrix4F Identity = new Matrix4F();

    public Matrix4F() {
        // Every constructor allocates its own array, so a new matrix never shares storage with
        // another.
        entity = new float[16];
        identity();
    }

    public Matrix4F(float m00, float m01, float m02, float m03, float m10,
            float m11, float m12, float m13, float m20, float m21, float m22,
            float m23, float m30, float m31, float m32, float m33) {
        // Arguments fill the array row by row in index order: the first four go to elements 0–3,
        // the next four to 4–7, and so on.
        entity = new float[16];
        entity[0] = m00;
        entity[1] = m01;
        entity[2] = m02;
        entity[3] = m03;
        entity[4] = m10;
        entity[5] = m11;
        entity[6] = m12;
        entity[7] = m13;
        entity[8] = m20;
        entity[9] = m21;
        entity[10] = m22;
        entity[11] = m23;
        entity[12] = m30;
        entity[13] = m31;
        entity[14] = m32;
        entity[15] = m33;
    }

    /**
     * Copies the values, so later changes to src do not reach this matrix.
     */
    public Matrix4F(Matrix4F src) {
        entity = new float[16];
        entity[0] = src.entity[0];
        entity[1] = src.entity[1];
        entity[2] = src.entity[2];
        entity[3] = src.entity[3];
        entity[4] = src.entity[4];
        entity[5] = src.entity[5];
        entity[6] = src.entity[6];
        entity[7] = src.entity[7];
        entity[8] = src.entity[8];
        entity[9] = src.entity[9];
        entity[10] = src.entity[10];
        entity[11] = src.entity[11];
        entity[12] = src.entity[12];
        entity[13] = src.entity[13];
        entity[14] = src.entity[14];
        entity[15] = src.entity[15];
    }

    public Matrix4F identity() {
        entity[0] = 1;
        entity[1] = 0;
        entity[2] = 0;
        entity[3] = 0;
        entity[4] = 0;
        entity[5] = 1;
        entity[6] = 0;
        entity[7] = 0;
        entity[8] = 0;
        entity[9] = 0;
        entity[10] = 1;
        entity[11] = 0;
        entity[12] = 0;
        entity[13] = 0;
        entity[14] = 0;
        entity[15] = 1;
        return this;
    }

    public Matrix4F zero() {
        entity[0] = 0;
        entity[1] = 0;
        entity[2] = 0;
        entity[3] = 0;
        entity[4] = 0;
        entity[5] = 0;
        entity[6] = 0;
        entity[7] = 0;
        entity[8] = 0;
        entity[9] = 0;
        entity[10] = 0;
        entity[11] = 0;
        entity[12] = 0;
        entity[13] = 0;
        entity[14] = 0;
        entity[15] = 0;
        return this;
    }

    public Matrix4F translate(float x, float y, float z) {
        // Adds x, y and z times the first three rows to the last row, which is the same as putting
        // the translation in front of the current transform. From identity, translate(2, 3, 0)
        // gives elements 12, 13, 14, 15 = 2, 3, 0, 1.
        entity[12] += entity[0] * x + entity[4] * y + entity[8] * z;
        entity[13] += entity[1] * x + entity[5] * y + entity[9] * z;
        entity[14] += entity[2] * x + entity[6] * y + entity[10] * z;
        entity[15] += entity[3] * x + entity[7] * y + entity[11] * z;
        return this;
    }

    public Vector3F mulVector3(Vector3F vec) {
        // Treats vec as (x, y, z, 1) and divides by the resulting w, so a projective matrix yields
        // the perspective-divided point; for an affine matrix w is 1.
        float fInvW = 1.0f / (vec.x * entity[3] + vec.y * entity[7] + vec.z
                * entity[11] + entity[15]);
        // Example: for identity translated by (2, 0, 0), the vector (1, 1, 1) maps to (3, 1, 1).
        return new Vector3F(
                (vec.x * entity[0] + vec.y * entity[4] + vec.z * entity[8] + entity[12])
                        * fInvW,
                (vec.x * entity[1] + vec.y * entity[5] + vec.z * entity[9] + entity[13])
                        * fInvW,
                (vec.x * entity[2] + vec.y * entity[6] + vec.z * entity[10] + entity[14])
                        * fInvW);
    }

    public Matrix4F mulMatrix(Matrix4F mat) {
        // Element 4*i+j of the result is the sum over k of this[4*i+k] * mat[4*k+j], so this is
        // the left factor. With identity as this, the result equals mat.
        return new Matrix4F(entity[0] * mat.entity[0] + entity[1]
                * mat.entity[4] + entity[2] * mat.entity[8] + entity[3]
                * mat.entity[12], entity[0] * mat.entity[1] + entity[1]
                * mat.entity[5] + entity[2] * mat.entity[9] + entity[3]
                * mat.entity[13], entity[0] * mat.entity[2] + entity[1]
                * mat.entity[6] + entity[2] * mat.entity[10] + entity[3]
                * mat.entity[14], entity[0] * mat.entity[3] + entity[1]
                * mat.entity[7] + entity[2] * mat.entity[11] + entity[3]
                * mat.entity[15], entity[4] * mat.entity[0] + entity[5]
                * mat.entity[4] + entity[6] * mat.entity[8] + entity[7]
                * mat.entity[12], entity[4] * mat.entity[1] + entity[5]
                * mat.entity[5] + entity[6] * mat.entity[9] + entity[7]
                * mat.entity[13], entity[4] * mat.entity[2] + entity[5]
                * mat.entity[6] + entity[6] * mat.entity[10] + entity[7]
                * mat.entity[14], entity[4] * mat.entity[3] + entity[5]
                * mat.entity[7] + entity[6] * mat.entity[11] + entity[7]
                * mat.entity[15], entity[8] * mat.entity[0] + entity[9]
                * mat.entity[4] + entity[10] * mat.entity[8] + entity[11]
                * mat.entity[12], entity[8] * mat.entity[1] + entity[9]
                * mat.entity[5] + entity[10] * mat.entity[9] + entity[11]
                * mat.entity[13], entity[8] * mat.entity[2] + entity[9]
                * mat.entity[6] + entity[10] * mat.entity[10] + entity[11]
                * mat.entity[14], entity[8] * mat.entity[3] + entity[9]
                * mat.entity[7] + entity[10] * mat.entity[11] + entity[11]
                * mat.entity[15], entity[12] * mat.entity[0] + entity[13]
                * mat.entity[4] + entity[14] * mat.entity[8] + entity[15]
                * mat.entity[12], entity[12] * mat.entity[1] + entity[13]
                * mat.entity[5] + entity[14] * mat.entity[9] + entity[15]
                * mat.entity[13], entity[12] * mat.entity[2] + entity[13]
                * mat.entity[6] + entity[14] * mat.entity[10] + entity[15]
                * mat.entity[14], entity[12] * mat.entity[3] + entity[13]
                * mat.entity[7] + entity[14] * mat.entity[11] + entity[15]
                * mat.entity[15]);
    }

    public Matrix4F inverse() {
        // fA0–fA5 are the 2x2 minors of rows 0 and 1, one per pair of columns.
        float fA0 = entity[0] * entity[5] - entity[1] * entity[4];
        float fA1 = entity[0] * entity[6] - entity[2] * entity[4];
        float fA2 = entity[0] * entity[7] - entity[3] * entity[4];
        float fA3 = entity[1] * entity[6] - entity[2] * entity[5];
        float fA4 = entity[1] * entity[7] - entity[3] * entity[5];
        float fA5 = entity[2] * entity[7] - entity[3] * entity[6];
        // fB0–fB5 are the matching minors of rows 2 and 3. Pairing them this way gives the
        // determinant and every cofactor without a full 3x3 expansion for each element.
        float fB0 = entity[8] * entity[13] - entity[9] * entity[12];
        float fB1 = entity[8] * entity[14] - entity[10] * entity[12];
        float fB2 = entity[8] * entity[15] - entity[11] * entity[12];
        float fB3 = entity[9] * entity[14] - entity[10] * entity[13];
        float fB4 = entity[9] * entity[15] - entity[11] * entity[13];
        float fB5 = entity[10] * entity[15] - entity[11] * entity[14];
        // Example: for the diagonal matrix (2, 2, 2, 1), only fA0 = 4 and fB5 = 2 are non-zero, so
        // fDet = 8.
        float fDet = fA0 * fB5 - fA1 * fB4 + fA2 * fB3 + fA3 * fB2 - fA4 * fB1
                + fA5 * fB0;
        Matrix4F kInv = new Matrix4F();
        // A near-singular matrix gives the zero matrix rather than an exception or NaN values, so
        // callers cannot tell it apart from a real result unless they check for all zeros.
        if (MathMethod.abs(fDet) < 1e-06f) {
            kInv.zero();
        } else {
            // Fills the transposed cofactors (the adjugate) one column of the result at a time.
            // Each entry reuses the minors of the opposite row pair.
            kInv.entity[0] = +entity[5] * fB5 - entity[6] * fB4 + entity[7]
                    * fB3;
            kInv.entity[4] = -entity[4] * fB5 + entity[6] * fB2 - entity[7]
                    * fB1;
            kInv.entity[8] = +entity[4] * fB4 - entity[5] * fB2 + entity[7]
                    * fB0;
            kInv.entity[12] = -entity[4] * fB3 + entity[5] * fB1 - entity[6]
                    * fB0;
            kInv.entity[1] = -entity[1] * fB5 + entity[2] * fB4 - entity[3]
                    * fB3;
            kInv.entity[5] = +entity[0] * fB5 - entity[2] * fB2 + entity[3]
                    * fB1;
            kInv.entity[9] = -entity[0] * fB4 + entity[1] * fB2 - entity[3]
                    * fB0;
            kInv.entity[13] = +entity[0] * fB3 - entity[1] * fB1 + entity[2]
                    * fB0;
            kInv.entity[2] = +entity[13] * fA5 - entity[14] * fA4 + entity[15]
                    * fA3;
            kInv.entity[6] = -entity[12] * fA5 + entity[14] * fA2 - entity[15]
                    * fA1;
            kInv.entity[10] = +entity[12] * fA4 - entity[13] * fA2 + entity[15]
                    * fA0;
            kInv.entity[14] = -entity[12] * fA3 + entity[13] * fA1 - entity[14]
                    * fA0;
            kInv.entity[3] = -entity[9] * fA5 + entity[10] * fA4 - entity[11]
                    * fA3;
            kInv.entity[7] = +entity[8] * fA5 - entity[10] * fA2 + entity[11]
                    * fA1;
            kInv.entity[11] = -entity[8] * fA4 + entity[9] * fA2 - entity[11]
                    * fA0;
            kInv.entity[15] = +entity[8] * fA3 - entity[9] * fA1 + entity[10]
                    * fA0;
            // Dividing the adjugate by the determinant gives the inverse. For diag(2, 2, 2, 1) the
            // first entry is 4 * (1/8) = 0.5.
            float fInvDet = 1.0f / fDet;
            kInv.entity[0] *= fInvDet;
            kInv.entity[1] *= fInvDet;
            kInv.entity[2] *= fInvDet;
            kInv.entity[3] *= fInvDet;
            kInv.entity[4] *= fInvDet;
            kInv.entity[5] *= fInvDet;
            kInv.entity[6] *= fInvDet;
            kInv.entity[7] *= fInvDet;
            kInv.entity[8] *= fInvDet;
            kInv.entity[9] *= fInvDet;
            kInv.entity[10] *= fInvDet;
            kInv.entity[11] *= fInvDet;
            kInv.entity[12] *= fInvDet;
            kInv.entity[13] *= fInvDet;
            kInv.entity[14] *= fInvDet;
            kInv.entity[15] *= fInvDet;
        }
        return kInv;
    }
}
