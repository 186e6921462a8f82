package SelbeVex;

/**
 * What one run of an OAuth action works with: its settings, a properties string, the input item
 * and the output item it fills.
 */
public class AuthContext implements ConfigSource
{
    private final Settings settings;
    private final String properties;
    final Item input;
    private final Item output = new Item("output");
    private boolean complete = false;
    
    public AuthContext(Settings settings, String properties, Item input)
    {
        this.settings = settings;
        this.properties = properties;
        this.input = input;
    }
    
    public Settings getSettings()
    {
        return settings;
    }
    
    public String getProperties()
    {
        return properties;
    }
    
    public String getInput(String name)
    {
        return input.getValue(name);
    }
    
    public void setOutput(String name, String value)
    {
        output.set(name, value);
    }
    
    /**
     * Marks the outputs complete.
     */
    public void complete()
    {
        complete = true;
    }
    
    public Item getOutput()
    {
        return output;
    }
    
    public boolean isComplete()
    {
        return complete;
    }
    
    @Override
    public String getValue(String name)
    {
        return settings.getValue(name);
    }
    
    @Override
    public RequestParams getRequestParams()
    {
        return settings;
    }
}
