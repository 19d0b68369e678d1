package com.jieli.ai.deepbrain.internal.json.meta.response;

import java.util.List;

/**
 * Describes one linked resource from a reply: its name, the address to fetch it from and its own
 * name-value attributes, with a toString for logging.
 */
public class LinkResource {
    private String resName;
    private String accessURL;
    private List<CommonAttribute> resAttrs;

    public String getResName() {
        return resName;
    }

    public String getAccessURL() {
        return accessURL;
    }

    public List<CommonAttribute> getResAttrs() {
        return resAttrs;
    }

    @Override
    public String toString() {
        return "LinkResource{resName='" + resName + "', accessURL='" + accessURL + "', resAttrs=" + resAttrs + "}";
    }
}
