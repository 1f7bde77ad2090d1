/*
 * Test that HattrickUtils.filter applies to decide which elements to keep.
 */
package com.velrinix.utils;

public interface Predicate<T> {
  boolean apply(T t);
}
