package SelbeVex;

/**
 * The surroundings a tree is walked in; it holds nothing yet.
 */
class Environment {
}
