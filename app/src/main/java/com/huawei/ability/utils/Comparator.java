/*
 * Only the sign of compare's result counts, and equal objects give zero.
 */
package com.huawei.ability.utils;

/**
 * The order of two objects, for CLDC: negative, zero or positive.
 */
public interface Comparator
{
    int compare(Object a, Object b);
}
