/*
 * Collects terms from expression nodes met during a tree walk into a list the caller supplies, and
 * records any failure in an error list the caller also supplies instead of stopping the walk.
 * shouldVisit admits traversable nodes and expressions. visit splits binary expressions
 * recursively until each leaf reaches a TermCollector.
 */
package SelbeVex;

import java.util.List;

final class ExpressionCollector extends ExpressionVisitor {
  private List<Exception> errors;
  private List<Term> terms;

  public ExpressionCollector(ParseState state, Environment env, List<Exception> errors, List<Term> terms) {
    super(state, env);
    this.errors = errors;
    this.terms = terms;
  }

  @Override
  protected void visit(Node node) {
    try {
      // A node admitted only because it is traversable still goes through this Expression cast,
      // and any exception lands in errors.
      collectTerms((Expression) node, terms);
    } catch (Exception e) {
      errors.add(e);
    }
  }

  @Override
  protected boolean shouldVisit(Node node) {
    return isTraversable(node) || node instanceof Expression;
  }

  // Walks both sides of binary expressions and hands each leaf to a TermCollector
  private static Expression collectTerms(Expression node, List<Term> terms) throws Exception {
    if (node instanceof BinaryExpression) {
      BinaryExpression b = (BinaryExpression) node;

      Expression left = b.getLeft();
      Expression right = b.getRight();

      // Left is collected before right, so terms keep their left-to-right order.
      collectTerms(left, terms);
      collectTerms(right, terms);

      return node;
    } else {
      new TermCollector(terms).collect(new ExpressionWrapper(node));
      return (LeafExpression) node;
    }
  }
}
