/*
 * Package-private subclass that adds nothing and inherits all of AbstractAdapter's behavior.
 */
package SelbeVex;

class BaseAdapter extends AbstractAdapter {
}
