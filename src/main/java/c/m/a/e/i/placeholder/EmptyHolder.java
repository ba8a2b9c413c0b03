package c.m.a.e.i.placeholder;

/**
 * Event without data, posted on EventBus when the locker screen has finished.
 */
public class EmptyHolder {
}
