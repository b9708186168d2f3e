/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.talsaza.femas.common.bean;

class BeanMarker {
}
