package SelbeVex;

/**
 * Options for a conversion by Converter; there are none yet.
 */
class ConvertOptions
{
}
