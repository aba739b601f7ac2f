/*
 * Dialog callback that only hides the current dialog.
 */
package bejt.game;

final class RefreshAction implements Callback {
    public final void invoke() {
        GameCanvas.hideDialog();
    }
}
