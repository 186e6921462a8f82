package SelbeVex;

/**
 * Walks a query tree from the parse state's root: select statements and expression lists are
 * walked through, and every other node the subclass wants is visited.
 */
abstract class ExpressionVisitor {
  private final ParseState state;

  public ExpressionVisitor(ParseState state, Environment env) {
    this.state = state;
  }

  protected abstract void visit(Node node);

  protected abstract boolean shouldVisit(Node node);

  protected boolean isTraversable(Node node) {
    return node instanceof SelectStatement || node instanceof ExpressionList;
  }

  public void walk() {
    walk(state.getRoot());
  }

  private void walk(Node node) {
    if (isTraversable(node)) {
      SqlNode[] children = node instanceof ExpressionList
          ? ((ExpressionList) node).getExpressions()
          : ((SelectStatement) node).getItems().toArray(new SqlNode[0]);
      for (SqlNode child : children) {
        walk(child);
      }
    } else if (shouldVisit(node)) {
      visit(node);
    }
  }
}
