package SelbeVex;

import java.util.List;

/**
 * Adds the expressions it is given to a list of terms.
 */
class TermCollector {
  private final List<Term> terms;

  public TermCollector(List<Term> terms) {
    this.terms = terms;
  }

  public void collect(ExpressionWrapper wrapper) {
    terms.add(new Term(wrapper.getExpression()));
  }
}
