package com.galrilio.cup.entity;

/**
 * Common base of the app's data beans.
 */
public class BaseBean {
}
