/*
 * Carries a navigation request as an integer operation code plus a target location text, set and
 * read through plain accessors.
 */
package com.jieli.jlAI.bean;

public class NavigationBean {
    private int op;
    private String targetLocation;

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public String getTargetLocation() {
        return targetLocation;
    }

    public void setTargetLocation(String targetLocation) {
        this.targetLocation = targetLocation;
    }
}
