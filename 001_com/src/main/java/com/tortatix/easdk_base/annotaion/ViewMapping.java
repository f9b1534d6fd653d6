package com.tortatix.easdk_base.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field that ViewInjector fills: str_ID is the resource name, type its resource type
 * ("id").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewMapping {
    /**
     * Looked up with getIdentifier; a misspelt name leaves the field null, with no error.
     */
    String str_ID();

    String type();
}
