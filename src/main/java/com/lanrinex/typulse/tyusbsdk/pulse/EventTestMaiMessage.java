/*
 * Event object whose only state is the public hand field set by its constructor.
 */
package com.lanrinex.typulse.tyusbsdk.pulse;

/**
 * 测量左手(0)或者右手(1)的消息，MeasureHandsActivity 收到后如同点击了对应按钮
 */
public class EventTestMaiMessage {
    public int hand;

    public EventTestMaiMessage(int hand) {
        this.hand = hand;
    }
}
