package com.meltera.enterprisetwo.domain;

import java.io.Serializable;

/**
 * An announcement of NoticListResponse; passed to TrendActivity as "trend_news".
 */
public class IDPnotice implements Serializable {
    public String uuid;
    public String title;
    public String content;
    public String imageUrl;
    public String createTime;
}
