package SelbeVex;

/**
 * The state of a parse: the root of the tree parsed so far.
 */
class ParseState {
  private final Node root;

  public ParseState(Node root) {
    this.root = root;
  }

  public Node getRoot() {
    return root;
  }
}
