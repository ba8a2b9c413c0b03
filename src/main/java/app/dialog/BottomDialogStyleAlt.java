package app.dialog;

/**
 * Same bottom window parameters as its parent; only the layout resource differs.
 */
public final class BottomDialogStyleAlt extends BottomDialogStyle {

    @Override
    public int getLayoutRes() {
        return 2131493144;
    }
}
