package app.codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Turns the known devices into the list that a scan event sends. */
public final class DeviceListCodec {
  private DeviceListCodec() {}

  public static <T> List<T> toList(Collection<T> devices) {
    return new ArrayList<>(devices);
  }
}
