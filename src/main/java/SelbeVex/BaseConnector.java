package SelbeVex;

/**
 * The base of the connectors; it holds nothing yet.
 */
abstract class BaseConnector {
}
