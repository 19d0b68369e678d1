/*
 * Holds the command part of a service reply as Gson fills it. It records which function and
 * command were matched, the text to speak, how linked content is typed, and lists of link
 * resources, name-value attributes and text resources. The getters return the lists as parsed, so
 * each one is null when the reply leaves it out.
 */
package com.jieli.ai.deepbrain.internal.json.meta.response;

import java.util.List;

public class CommandData {
    private String functionCode;
    private String commandCode;
    private String ttsText;
    private String linkType;
    private String dataType;
    private List<LinkResource> linkResources;
    private List<CommonAttribute> commandAttrs;
    private List<TextResource> textResources;

    public String getFunctionCode() {
        return functionCode;
    }

    public String getCommandCode() {
        return commandCode;
    }

    public String getTtsText() {
        return ttsText;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getDataType() {
        return dataType;
    }

    public List<LinkResource> getLinkResources() {
        return linkResources;
    }

    public List<CommonAttribute> getCommandAttrs() {
        return commandAttrs;
    }

    public List<TextResource> getTextResources() {
        return textResources;
    }

    @Override
    public String toString() {
        // This logging text prints every field except textResources.
        return "CommandData{functionCode='" + functionCode + "', commandCode='" + commandCode + "', ttsText='" + ttsText
                + "', dataType='" + dataType + "', linkType='" + linkType + "', commandAttrs=" + commandAttrs
                + ", linkResources=" + linkResources + "}";
    }
}
