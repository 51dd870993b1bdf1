/*
 * Stand-in for the phone's text messaging (a device's; MicroEmulator's own sms connection is an
 * empty stub): installed as the "sms" scheme of MicroEmulator's connections, it takes the text
 * messages sent to "sms://<number>" and keeps them, addressed to that number.
 */
package com.phone.sms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

public class SmsCenter implements ConnectorDelegate {
    private static final SmsCenter instance = new SmsCenter();
    private final List<String> sent = new ArrayList<String>();

    /** Makes this the phone's messaging. */
    public static SmsCenter install() {
        ImplFactory.registerGCF("sms", instance);
        return instance;
    }

    /** The messages sent so far, as "number: text". */
    public synchronized List<String> sent() {
        return new ArrayList<String>(sent);
    }

    public Connection open(String name) throws IOException {
        return open(name, 0, false);
    }

    public Connection open(String name, int mode) throws IOException {
        return open(name, mode, false);
    }

    /** name is "sms://" and a number of digits, with an optional leading "+". */
    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        final String number = name.substring("sms://".length());
        if (!number.matches("\\+?[0-9]+")) {
            throw new IllegalArgumentException("not a phone number: " + number);
        }
        return new MessageConnection() {
            public Message newMessage(String type) {
                return newMessage(type, number);
            }

            public Message newMessage(String type, final String address) {
                if (!TEXT_MESSAGE.equals(type)) {
                    throw new IllegalArgumentException("only text messages: " + type);
                }
                return new TextMessage() {
                    private String text;
                    private String to = address;

                    public String getPayloadText() {
                        return text;
                    }

                    public void setPayloadText(String payload) {
                        text = payload;
                    }

                    public String getAddress() {
                        return to;
                    }

                    public void setAddress(String newAddress) {
                        to = newAddress;
                    }

                    public Date getTimestamp() {
                        return null;
                    }
                };
            }

            // Always 1 here, whatever the text; under the messaging API the count depends on the
            // length and encoding of the text.
            public int numberOfSegments(Message message) {
                return 1;
            }

            // Throws at once, where a real message connection's receive blocks until a message
            // arrives.
            public Message receive() throws IOException {
                throw new IOException("this phone receives no messages here");
            }

            public void send(Message message) {
                synchronized (instance) {
                    sent.add(message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
                }
            }

            public void setMessageListener(MessageListener listener) {
            }

            // Closing does nothing here, so the connection still sends afterwards; a closed
            // message connection normally throws IOException on send.
            public void close() {
            }
        };
    }

    public DataInputStream openDataInputStream(String name) throws IOException {
        throw new IOException("no streams over sms");
    }

    public DataOutputStream openDataOutputStream(String name) throws IOException {
        throw new IOException("no streams over sms");
    }

    public InputStream openInputStream(String name) throws IOException {
        throw new IOException("no streams over sms");
    }

    public OutputStream openOutputStream(String name) throws IOException {
        throw new IOException("no streams over sms");
    }
}
