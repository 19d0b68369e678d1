/*
 * Pairs an int code with an optional payload object. The code is -1 when the no-argument
 * constructor is used.
 */
package com.jieli.jlAI.bean;

public class Instruction {
    private int code = -1;
    private Object object;

    public Instruction() {
    }

    public Instruction(int code) {
        this.code = code;
    }

    public Instruction(int code, Object object) {
        this.code = code;
        this.object = object;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String toString() {
        // The payload is printed through its own toString, or as "null".
        return "Instruction{code=" + code + ", object=" + object + "}";
    }
}
