package SelbeVex;

/**
 * One term of an expression: a leaf that binary operators join.
 */
class Term {
  private final Expression expression;

  public Term(Expression expression) {
    this.expression = expression;
  }

  public Expression getExpression() {
    return expression;
  }
}
