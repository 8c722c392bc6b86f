/*
 * Empty common supertype for the row models that extend it; it declares no members.
 */
package com.dravitro.ilank.goldfish.models;

public class BaseLine {
}
