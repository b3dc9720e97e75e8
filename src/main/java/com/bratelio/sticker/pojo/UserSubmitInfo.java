package com.bratelio.sticker.pojo;

import java.util.List;

/**
 * Profile details the user submitted: sex, age and favourite tags; each may be missing.
 */
public class UserSubmitInfo {
    private Integer sex;
    private Integer age;
    private List<String> favorTags;

    public UserSubmitInfo(Integer sex, Integer age, List<String> favorTags) {
        this.sex = sex;
        this.age = age;
        this.favorTags = favorTags;
    }

    /**
     * Takes every value that other holds; values other lacks are kept.
     */
    public void checkAndFillInfo(UserSubmitInfo other) {
        if (other == null) {
            return;
        }
        if (other.sex != null) {
            sex = other.sex;
        }
        if (other.age != null) {
            age = other.age;
        }
        if (other.favorTags != null && !other.favorTags.isEmpty()) {
            favorTags = other.favorTags;
        }
    }

    public Integer getSex() {
        return sex;
    }

    public Integer getAge() {
        return age;
    }

    public List<String> getFavorTags() {
        return favorTags;
    }

    public boolean isInfoEmpty() {
        return sex == null && age == null && (favorTags == null || favorTags.isEmpty());
    }
}
