/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.huawei.ability.mediaplayer;

/**
 * A media URL that cannot be used.
 */
public class URLErrorException extends Exception
{
    public URLErrorException(String msg)
    {
        super(msg);
    }
}
