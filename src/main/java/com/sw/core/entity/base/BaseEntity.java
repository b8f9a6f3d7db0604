/*
 * Empty Serializable base, so every entity extending it is Serializable by inheritance.
 */
package com.sw.core.entity.base;

import java.io.Serializable;

public class BaseEntity implements Serializable {

}
