/*
 * Serializable holder for one stream identifier, kept as a public field with a matching getter and
 * setter.
 */
package com.zego.ktv.entity;

import java.io.Serializable;

public class StreamInfo implements Serializable {
    public String stream_id;
    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

}
