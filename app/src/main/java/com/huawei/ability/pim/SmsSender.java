package com.huawei.ability.pim;

import com.huawei.ability.logger.Log;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender {

    /**
     * Sends the text message on a background thread.
     */
    public static void sendSms(final String number, final String message) {
        (new Thread(new Runnable() {
            public void run() {
                try {
                    // The caller of sendSms gets no result, so a failure shows up only in the log.
                    SmsSender.syncSendSms(number, message);
                } catch (SMSErrorException e) {
                    Log.w("SendMSM", "sendSms SMSErrorException", e);
                }
            }
        }, "sms")).start();
    }

    public static void syncSendSms(String numbers, String message) throws SMSErrorException {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + numbers);
            TextMessage txtMessage = (TextMessage) connection.newMessage("text");
            txtMessage.setPayloadText(message);
            connection.send(txtMessage);
        } catch (SecurityException e) {
            Log.w("SendMSM", "syncSendSms SecurityException", e);
            throw new SMSErrorException();
        } catch (InterruptedIOException e) {
            Log.w("SendMSM", "syncSendSms InterruptedIOException", e);
            throw new SMSErrorException();
        } catch (IOException e) {
            Log.w("SendMSM", "syncSendSms IOException", e);
            throw new SMSErrorException();
        } catch (IllegalArgumentException e) {
            Log.w("SendMSM", "syncSendSms IllegalArgumentException", e);
            throw new SMSErrorException();
        } catch (Exception e) {
            Log.w("SendMSM", "syncSendSms Exception", e);
            throw new SMSErrorException();
        } finally {
            // Runs on every path; a failing close is only logged and does not replace the result
            // or the thrown exception.
            try {
                // The connection stays null when Connector.open throws, so there is nothing to
                // close then.
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
                Log.w("SendMSM", "syncSendSms", e);
            }
        }
    }
}
