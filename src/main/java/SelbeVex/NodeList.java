package SelbeVex;

import java.util.ArrayList;

/**
 * An ordered list of query nodes.
 */
class NodeList<T> extends ArrayList<T>
{
}
