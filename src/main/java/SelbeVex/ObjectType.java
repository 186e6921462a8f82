/*
 * Three object kinds: tables, functions and procedures.
 */
package SelbeVex;

enum ObjectType
{
    TABLE, FUNCTION, PROCEDURE
}
