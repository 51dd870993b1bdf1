package com.huawei.ability.utils;

/**
 * The utilities' name for storage.Externalizable.
 */
public interface Externalizable extends com.huawei.ability.storage.Externalizable
{
}
