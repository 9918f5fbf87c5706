/*
 * Declares an empty public class with no fields or methods.
 */
package com.ibm.lwi.openjpa.persistence;

public class JPAHandler {
}
