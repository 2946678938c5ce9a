package com.hikvision.at.mc.idea.media.analysis;

/**
 * Object color.
 * 
 */
public enum ObjectColor {

  /** White. */
  WHITE,
  /** Silver. */
  SILVER,
  /** Gray. */
  GRAY,
  /** Black. */
  BLACK,
  /** Red. */
  RED,
  /** Deep-blue. */
  DEEP_BLUE,
  /** Blue. */
  BLUE,
  /** Yellow. */
  YELLOW,
  /** Green. */
  GREEN,
  /** Brown. */
  BROWN,
  /** Pink. */
  PINK,
  /** Purple. */
  PURPLE,
  /** Deep-gray. */
  DEEP_GRAY,
  /** Cyan. */
  CYAN,
  /** Orange. */
  ORANGE

}
