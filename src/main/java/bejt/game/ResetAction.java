/*
 * Dialog callback that starts the track through RaceScene, then hides the dialog.
 */
package bejt.game;

final class ResetAction implements Callback {
    public final void invoke() {
        RaceScene.startTrack();
        GameCanvas.hideDialog();
    }
}
