/*
 * Serializable holder of the nine float entries of a 3x3 matrix for a 2D affine transform, exposed
 * both as public fields and through getter and setter pairs that read and write those same fields
 * directly. A new instance starts with every entry 0 by Java default, not the identity, so an
 * identity transform needs a00, a11 and a22 set to 1 explicitly.
 */
package com.dw.edu.maths.dto.img;

import java.io.Serializable;

/**
 * 2D Transform affine matrix
 */
public class BTMatrix implements Serializable {

    public static final long serialVersionUID = -802780735947260335L;

    public void setA00(float a00) {
        this.a00 = a00;
    }

    public float getA00() {
        return this.a00;
    }

    public void setA01(float a01) {
        this.a01 = a01;
    }

    public float getA01() {
        return this.a01;
    }

    public void setA02(float a02) {
        this.a02 = a02;
    }

    public float getA02() {
        return this.a02;
    }

    public void setA10(float a10) {
        this.a10 = a10;
    }

    public float getA10() {
        return this.a10;
    }

    public void setA11(float a11) {
        this.a11 = a11;
    }

    public float getA11() {
        return this.a11;
    }

    public void setA12(float a12) {
        this.a12 = a12;
    }

    public float getA12() {
        return this.a12;
    }

    public void setA20(float a20) {
        this.a20 = a20;
    }

    public float getA20() {
        return this.a20;
    }

    public void setA21(float a21) {
        this.a21 = a21;
    }

    public float getA21() {
        return this.a21;
    }

    public void setA22(float a22) {
        this.a22 = a22;
    }

    public float getA22() {
        return this.a22;
    }

    /**
     * The entries are public, so the setters add no checks, and code that writes a field directly
     * and code that uses its setter see the same value.
     */
    public float a00;
    public float a01;
    public float a02;
    public float a10;
    public float a11;
    public float a12;
    public float a20;
    public float a21;
    public float a22;
}
