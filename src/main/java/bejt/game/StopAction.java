/*
 * Dialog callback that only hides the current dialog.
 */
package bejt.game;

final class StopAction implements Callback {
    public final void invoke() {
        GameCanvas.hideDialog();
    }
}
