package SelbeVex;

/**
 * The context a SQL function is evaluated in; the functions here need nothing from it.
 */
public class EvalContext {
}
