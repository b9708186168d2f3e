/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.syvarel.hybridx.handler;

class PlaceholderB {
}
