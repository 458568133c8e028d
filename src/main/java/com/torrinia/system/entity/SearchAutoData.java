/*
 * Holds an id and content pair, both starting as empty strings; each setter returns this, so calls
 * can be chained.
 */
package com.torrinia.system.entity;

public class SearchAutoData {

    private String id = "";
    private String content = "";

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public SearchAutoData setContent(String content) {
        this.content = content;
        return this;
    }

    public SearchAutoData setId(String id) {
        this.id = id;
        return this;
    }
}
