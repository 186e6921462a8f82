package SelbeVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A named set of attribute values, such as a template's input or output. An item added with add
 * lends its values to this one wherever this one lacks them.
 */
public class Item
{
    public String name;
    private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Vector<Item> added = new Vector<>();

    public Item(String name)
    {
        this.name = name;
    }

    public void set(String attr, String value)
    {
        values.put(attr, value);
    }

    /**
     * The attribute's value, from this item or else from the first added item that holds it; null
     * when none does.
     */
    public String getValue(String attr)
    {
        Item owner = ownerOf(attr);
        return owner == null ? null : owner.values.get(attr);
    }

    public int getValueCount(String attr)
    {
        return ownerOf(attr) == null ? 0 : 1;
    }

    public void add(Item item)
    {
        added.add(item);
    }

    /**
     * The names of the attributes this item and its added items hold.
     */
    List<String> getNames()
    {
        List<String> names = new ArrayList<>(values.keySet());
        for (Item item : added)
        {
            names.addAll(item.getNames());
        }
        return names;
    }

    private Item ownerOf(String attr)
    {
        if (values.containsKey(attr))
        {
            return this;
        }
        for (Item item : added)
        {
            Item owner = item.ownerOf(attr);
            if (owner != null)
            {
                return owner;
            }
        }
        return null;
    }
}
