/*
 * A checked exception with a fixed message; it carries no cause and no detail.
 */
package com.huawei.ability.pim;

/**
 * A text message that could not be sent.
 */
public class SMSErrorException extends Exception {
    public SMSErrorException() {
        super("the text message could not be sent");
    }
}
