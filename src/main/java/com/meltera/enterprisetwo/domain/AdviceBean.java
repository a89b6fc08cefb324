package com.meltera.enterprisetwo.domain;

/**
 * Request body of the feedback form.
 */
public class AdviceBean {
    private String title;
    private String content;

    public AdviceBean(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
