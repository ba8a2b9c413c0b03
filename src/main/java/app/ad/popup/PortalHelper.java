package app.ad.popup;

/**
 * The portal pages' helper that PortalConfigManager creates on first use and hands out; no caller
 * uses any member of it yet.
 */
public class PortalHelper {
}
