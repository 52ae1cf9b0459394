/*
 * Plain holder for one Azkar row, filled field by field by AzkarRepository.
 */
package com.BelraRen.prayerPro.data;

public class Zekr {
 public int id;
 public int repeatCount;
 public String content,virtue;
}
