/*
 * An immutable pair of real-name flag and age, both set once in the constructor; nothing links the
 * two, so an unverified record may still carry any age.
 */
package com.tormerel.jtlyanalytics.addiction.entity;

/**
 * 防沉迷用的实名状态：是否已实名与年龄（-1 未知）。
 */
public class AddictionRealNameInfo {

    private final boolean verified;
    private final int age;

    public AddictionRealNameInfo(boolean verified, int age) {
        this.verified = verified;
        this.age = age;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getAge() {
        return age;
    }
}
