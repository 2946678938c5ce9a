package com.hikvision.at.mc.idea.media.analysis;

/**
 * Object type.
 * 
 */
public enum ObjectType {

  /** 大型车辆(如大型公交车). */
  LARGE_BUS,
  /** 卡车. */
  TRUCK,
  /** 轿车. */
  VEHICLE,
  /** 面包车. */
  VAN,
  /** 搬运车. */
  BUGGY,
  /** 行人. */
  PEDESTRIAN,
  /** 两轮车. */
  TWO_WHEEL_VEHICLE,
  /** 三轮车. */
  THREE_WHEEL_VEHICLE,
  /** suv/mpv. */
  SUV_OR_MPV,
  /** 中型车辆(如中型公交车). */
  MEDIUM_BUS,
  /** 摩托车. */
  MOTOR_VEHICLE,
  /** 非摩托车. */
  NON_MOTOR_VEHICLE,
  /** 小型车. */
  SMALL_CAR,
  /** 微型车. */
  MINI_CAR,
  /** 皮卡车. */
  PICKUP_TRUCK

}
