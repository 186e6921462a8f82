package SelbeVex;

/**
 * Hands one expression to a collector.
 */
class ExpressionWrapper {
  private final Expression expression;

  public ExpressionWrapper(Expression expression) {
    this.expression = expression;
  }

  public Expression getExpression() {
    return expression;
  }
}
