/*
 * Checked exception with an optional message, declared with a fixed serialization id.
 */
package com.dw.edu.maths.baselibrary.engine;

public class TokenException extends Exception {

    public static final long serialVersionUID = 1234L;

    public TokenException() {
        super();
    }

    public TokenException(String message) {
        super(message);
    }
}
