package c.m.a.e.i.placeholder;

/**
 * Event without data, posted on EventBus when the device is unlocked: the locker screen finishes.
 */
public class EmptyHolder {
}
