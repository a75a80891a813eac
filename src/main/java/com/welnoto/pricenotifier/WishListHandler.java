/*
 * Declares an empty public class with no fields or methods.
 */
package com.welnoto.pricenotifier;

public class WishListHandler {
}
