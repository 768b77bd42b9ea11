/*
 * Declares a public class in this package that has no members.
 */
package com.transsion.kolun.place;

public class GeoFenceClient {
}
