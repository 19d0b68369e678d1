/*
 * Holds a domain, an intent, a score and an attached object. Only the object can be read back; the
 * other three fields have no getters.
 */
package com.jieli.jlAI.bean;

public class DomainResult {
    private String domain;
    private String intent;
    private double score;
    private Object object;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
