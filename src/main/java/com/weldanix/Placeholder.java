/*
 * Declares an empty public class with no fields or methods.
 */
package com.weldanix;

public class Placeholder {
}
