package com.evredex.swmarket.greendao;

/**
 * Entity mapped to table "KEYWORD_ENTITY" (search history).
 */
public class KeywordEntity {

    private Long id;
    private String keyword;

    public KeywordEntity(Long id, String keyword) {
        this.id = id;
        this.keyword = keyword;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
