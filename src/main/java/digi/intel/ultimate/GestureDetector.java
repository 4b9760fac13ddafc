/*
 * Declares a marker-style interface with no methods or constants.
 */
package digi.intel.ultimate;

public interface GestureDetector {
}
