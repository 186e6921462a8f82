package SelbeVex;

/**
 * The settings values are compared under; there are none yet.
 */
class ComparisonContext {
}
