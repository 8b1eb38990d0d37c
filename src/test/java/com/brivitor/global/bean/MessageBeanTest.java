/*
 * Builds MessageBean objects from JSON with Gson and checks that sorting them in reverse natural
 * order puts the latest createTime first and a bean without createTime last.
 */
package com.brivitor.global.bean;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The pop-up notices are sorted with the reverse of MessageBean's order: newest first.
 */
public class MessageBeanTest {

    @Test
    public void reverseOrderPutsTheNewestNoticeFirstAndOneWithoutTimeLast() {
        Gson gson = new Gson();
        List<MessageBean> list = new ArrayList<>();
        list.add(gson.fromJson("{\"noticeId\":1,\"createTime\":\"2020-01-05 10:00:00\"}", MessageBean.class));
        list.add(gson.fromJson("{\"noticeId\":2}", MessageBean.class));
        list.add(gson.fromJson("{\"noticeId\":3,\"createTime\":\"2020-11-01 09:30:00\"}", MessageBean.class));
        list.add(gson.fromJson("{\"noticeId\":4,\"createTime\":\"2020-01-05 10:00:01\"}", MessageBean.class));

        // reverseOrder inverts MessageBean's own compareTo. Notice 4's time is one second after
        // notice 1's, so the expected order is 3, 4, 1 and then 2, the one with no time.
        Collections.sort(list, Collections.<MessageBean>reverseOrder());

        assertEquals(3, list.get(0).getNoticeId());
        assertEquals(4, list.get(1).getNoticeId());
        assertEquals(1, list.get(2).getNoticeId());
        assertEquals(2, list.get(3).getNoticeId());
    }
}
