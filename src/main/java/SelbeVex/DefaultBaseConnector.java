/*
 * A concrete BaseConnector that adds nothing and inherits all its behavior.
 */
package SelbeVex;

class DefaultBaseConnector extends BaseConnector {
}
