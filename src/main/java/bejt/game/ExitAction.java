/*
 * Dialog callback that opens the track list through RaceScene, then hides the dialog.
 */
package bejt.game;

final class ExitAction implements Callback {
    public final void invoke() {
        RaceScene.openTrackList();
        GameCanvas.hideDialog();
    }
}
