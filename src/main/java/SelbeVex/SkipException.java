package SelbeVex;

/**
 * Thrown to stop rendering a template early without an error; the render tag swallows it.
 */
class SkipException extends RenderException
{
    SkipException(String code, String message)
    {
        super(code, message);
    }
}
