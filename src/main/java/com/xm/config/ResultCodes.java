/*
 * Private integer constants for result codes, set out in two runs, 1001 to 1012 and 1101 to 1109,
 * with each field's value matching the number in its name.
 */
package com.xm.config;

public final class ResultCodes {

  /**
   * The first run steps by one from 1001, and the second starts again at 1101 instead of going on
   * to 1013.
   */
  private static int code1001 = 1001;

  private static int code1002 = 1002;

  private static int code1003 = 1003;

  private static int code1004 = 1004;

  private static int code1005 = 1005;

  private static int code1006 = 1006;

  private static int code1007 = 1007;

  private static int code1008 = 1008;

  private static int code1009 = 1009;

  private static int code1010 = 1010;

  private static int code1011 = 1011;

  private static int code1012 = 1012;

  private static int code1101 = 1101;

  private static int code1102 = 1102;

  private static int code1103 = 1103;

  private static int code1104 = 1104;

  private static int code1105 = 1105;

  private static int code1106 = 1106;

  private static int code1107 = 1107;

  private static int code1108 = 1108;

  private static int code1109 = 1109;
}
