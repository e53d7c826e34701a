/*
 * Declares an empty public class with no fields or methods.
 */
package com.norsario.xueban.service;

public class LocationService {
}
