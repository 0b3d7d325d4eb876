/*
 * Base type holding one protected id string for subclasses; the no-arg constructor leaves it null.
 */
package com.jalvino.around.bean;

public class BaseHintBean {

    protected String id;

    public BaseHintBean() {
    }
}
