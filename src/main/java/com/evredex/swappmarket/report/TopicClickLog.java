/*
 * Reports a topic click as an operation-type 7 log, with the topic id as the click value.
 */
package com.evredex.swappmarket.report;

import com.evredex.yukusoft.assist.proto.msg.client.Common;

/**
 * 专题点击
 */

public class TopicClickLog extends BaseLog {

    public int topicId;

    public TopicClickLog(int topicId) {
        this.topicId = topicId;
    }


    /**
     * Changes the id that is sent only if it is called before sendClick.
     */
    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void sendClick() {
        Common.PhoneCaptureReq request = newRequestBuilder()
                .setOperType(OPER_TOPIC_CLICK + "")
                .setClickValue(topicId + "")
                .build();
        upload(request);
    }



}
