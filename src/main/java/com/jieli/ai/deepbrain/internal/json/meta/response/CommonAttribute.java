package com.jieli.ai.deepbrain.internal.json.meta.response;

/**
 * Holds one name-value pair from a reply, also reused as an extra request parameter; toString
 * prints it as name=value.
 */
public class CommonAttribute {
    private String attrName;
    private String attrValue;

    public String getAttrName() {
        return attrName;
    }

    public String getAttrValue() {
        return attrValue;
    }

    @Override
    public String toString() {
        return attrName + "=" + attrValue;
    }
}
