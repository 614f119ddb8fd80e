/*
 * A mutable three-component float vector. Each ...Local method changes this vector in place and
 * returns nothing. Each method with the same name but no suffix copies the vector, applies the
 * Local version to the copy and returns it, so the original stays unchanged. The UNIT_ constants
 * are shared and mutable, so the in-place methods or set must not be called on them.
 */
package com.ixvovo.ucam.modules.magiclens.math;

public class Vector3F {
    public float x, y, z;
    public static final Vector3F UNIT_X = new Vector3F(1.0f, 0.0f, 0.0f);
    public static final Vector3F UNIT_Y = new Vector3F(0.0f, 1.0f, 0.0f);
    public static final Vector3F UNIT_Z = new Vector3F(0.0f, 0.0f, 1.0f);

    public Vector3F() {
        x = 0;
        y = 0;
        z = 0;
    }

    public Vector3F(Vector3F src) {
        this.x = src.x;
        this.y = src.y;
        this.z = src.z;
    }

    public Vector3F(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Vector3F src) {
        this.x = src.x;
        this.y = src.y;
        this.z = src.z;
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Vectors shorter than 1e-06 are divided by 1 and so come back unchanged rather than being
     * blown up by a near-zero divisor. For example, (3, 4, 0) has length 5 and becomes (0.6, 0.8,
     * 0).
     */
    public void normalize() {
        float tLen = length();
        if (tLen < 1e-06f) {
            divLocal(1.0f);
        } else {
            divLocal(tLen);
        }
    }

    public void zero() {
        x = 0.0f;
        y = 0.0f;
        z = 0.0f;
    }

    public float length() {
        return MathMethod.sqrt(lengthSquared());
    }

    /**
     * Avoids the square root, so it is the cheaper choice for comparing lengths.
     */
    public float lengthSquared() {
        return x * x + y * y + z * z;
    }

    public Vector3F add(Vector3F vec) {
        return add(vec.x, vec.y, vec.z);
    }

    public Vector3F add(float x, float y, float z) {
        Vector3F vecRet = new Vector3F(this);
        vecRet.addLocal(x, y, z);
        return vecRet;
    }

    public void addLocal(Vector3F vec) {
        addLocal(vec.x, vec.y, vec.z);
    }

    public void addLocal(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
    }

    public Vector3F sub(Vector3F vec) {
        return sub(vec.x, vec.y, vec.z);
    }

    public Vector3F sub(float x, float y, float z) {
        Vector3F vecRet = new Vector3F(this);
        vecRet.subLocal(x, y, z);
        return vecRet;
    }

    public void subLocal(Vector3F vec) {
        subLocal(vec.x, vec.y, vec.z);
    }

    public void subLocal(float x, float y, float z) {
        this.x -= x;
        this.y -= y;
        this.z -= z;
    }

    public void mulLocal(float scalar) {
        x *= scalar;
        y *= scalar;
        z *= scalar;
    }

    public Vector3F mul(float scalar) {
        Vector3F vec = new Vector3F(this);
        vec.mulLocal(scalar);
        return vec;
    }

    public void divLocal(float scalar) {
        // Takes the reciprocal once and then multiplies three times. A scalar of 0 gives infinite
        // or NaN components by float rules.
        scalar = 1.0f / scalar;
        this.x *= scalar;
        this.y *= scalar;
        this.z *= scalar;
    }

    public Vector3F div(float scalar) {
        Vector3F vec = new Vector3F(this);
        vec.divLocal(scalar);
        return vec;
    }

    public float dot(Vector3F v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public Vector3F cross(Vector3F v) {
        // Right-handed cross product: UNIT_X crossed with UNIT_Y gives (0, 0, 1), and swapping the
        // operands flips the sign.
        float rX = this.y * v.z - this.z * v.y;
        float rY = this.z * v.x - this.x * v.z;
        float rZ = this.x * v.y - this.y * v.x;
        return new Vector3F(rX, rY, rZ);
    }

    public void unit() {

    }

    public void lerp() {
    }
}
