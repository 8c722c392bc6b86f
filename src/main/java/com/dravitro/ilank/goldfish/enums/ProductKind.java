package com.dravitro.ilank.goldfish.enums;

/**
 * The kinds of product this code distinguishes: race images and videos.
 */
public enum ProductKind {
    raceImage,
    video
}
