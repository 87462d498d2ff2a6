/*
 * An event holding only an integer type code, set at construction and read through getEventType.
 */
package cn.com.teldadex.dz.model.event;

/**
 * 悬浮播放球的显示事件: 0由AudioService发出, 1由VoiceService发出
 */
public class FloatEvent {

    private int eventType;

    public FloatEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
