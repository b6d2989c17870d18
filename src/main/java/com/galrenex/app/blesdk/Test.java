/*
 * Declares an empty public class with no fields or methods.
 */
package com.galrenex.app.blesdk;

public class Test {
}
